/*
 * Keeps a sheet's conditional formats together with the cell areas they apply to, and keeps those
 * areas in step with anchors registered on the sheet. Adding a range can merge it with areas it
 * touches or overlaps. Removing a range takes the affected anchors off the sheet, cuts the range
 * out and puts the remainder back. The inner Anchor class reports sheet edits such as undo,
 * delete, split, coalesce and copy back to its owning collection. AnchorIterator walks the sheet's
 * anchor list and picks out the ones this collection owns, and the nested Array folds collections
 * with equal formats into the first one.
 */
package R;

import text.collation.CopyableBase;
import core.ClassUtil;
import text.collation.Copyable;
import text.collation.ObjectArray;
import text.collation.Registrant;

import graphics.AnchorList;

public class ConditionalFormatCollection extends CopyableBase
{
    /**
     * Scratch area overwritten by remove(int, int, int, int), Anchor.cloneAtOffset and
     * Anchor.coalesced, so its contents hold only until the next of those calls; transient keeps
     * it out of serialized state.
     */
    private final transient Area tmpArea = new Area();
    private final Sheet sheet;
    /**
     * Areas the formats apply to; AnchorRegion makes each new area an Anchor, and the casts to
     * Anchor elsewhere in this class depend on that.
     */
    private final AnchorRegion areas;
    private final ConditionalFormat.Array formats;
    /**
     * Taken over from the source by copy, set by add when a format of type 2 is added, and read
     * through isClone.
     */
    private boolean clone;
    private boolean toughRecalc;
    /**
     * Class object for this type, looked up by name the first time an Array is built and reused
     * after that.
     */
    static Class ybClass;

    public static ConditionalFormatCollection create(Sheet sheet)
    {
        return new ConditionalFormatCollection(sheet);
    }

    private ConditionalFormatCollection(Sheet sheet)
    {
        this.areas = new AnchorRegion();
        this.formats = new ConditionalFormat.Array();
        this.sheet = sheet;
    }

    @Override
    public Copyable newInstance(text.collation.CopyContext info)
    {
        CopyContext context = (CopyContext)info;
        // A plain copy on one sheet keeps this collection's sheet, while an undo or a copy between
        // sheets builds the new collection for the destination sheet; Anchor.cloneForCopy and
        // cloneAtOffset pick their target the same way.
        return create(!context.isUndo() && !context.isCopyBetweenSheets()?this.getSheet():context.getDstSheet());
    }

    @Override
    public void copy(Registrant source, text.collation.CopyContext info)
    {
        super.copy(source, info);
        ConditionalFormatCollection other = (ConditionalFormatCollection)source;
        CopyContext context = (CopyContext)info;
        // Both flags come from the source before its format list and areas are copied into this
        // collection.
        this.clone = other.clone;
        this.toughRecalc = other.toughRecalc;
        this.formats.copy(other.formats, context);
        this.areas.copy(other.areas, info);
    }

    @Override
    public boolean equals(Registrant other)
    {
        // Clones the other collection's formats with the workbook's null copy info and compares
        // them to this list through equals(ConditionalFormat[]); an argument that is not a
        // collection fails the cast with ClassCastException.
        return this.equals(((ConditionalFormatCollection)other).cloneConditionalFormats(this.sheet.m_book.getNullCopyInfo()));
    }

    // compares at most the first three formats
    public boolean equals(ConditionalFormat[] others)
    {
        for(int i = 0; i < 3; ++i)
        {
            ConditionalFormat theirs = i >= others.length ? null : others[i];
            ConditionalFormat mine = i >= this.formats.getSize() ? null : this.formats.get(i);
            // A slot missing on one side matches only an empty format on the other. If others
            // holds one format and this list two, the result is equal when this list's second
            // format is empty and unequal otherwise.
            if(theirs == null || mine == null)
            {
                if(theirs != null && !theirs.isEmpty() || mine != null && !mine.isEmpty())
                {
                    return false;
                }
            }
            else if(!theirs.equals(mine))
            {
                return false;
            }
        }

        return true;
    }

    public final void setToughRecalc(boolean value)
    {
        this.toughRecalc = value;
    }

    /** Gives the collection the areas (those read from a file), merging touching ones. */
    public void setRanges(AreaRegion ranges)
    {
        this.insertAreas(ranges, true);
    }

    protected final void setClone(boolean value)
    {
        this.clone = value;
    }

    protected final boolean isClone()
    {
        return this.clone;
    }

    private Sheet getSheet()
    {
        return this.sheet;
    }

    public final int getAreaCount()
    {
        return this.areas.getAreaCount();
    }

    public final RangeRef2 getAreaConst(int index)
    {
        return this.areas.getAreaConst(index);
    }

    protected final Area getArea(int index)
    {
        return this.areas.getArea(index);
    }

    protected final RangeRef2 getBounds()
    {
        return this.areas.getBounds();
    }

    protected final boolean intersects(int row1, int col1, int row2, int col2)
    {
        return this.areas.intersects(row1, col1, row2, col2);
    }

    protected final boolean contains(RangeRef2 range)
    {
        return this.areas.contains(range);
    }

    protected final boolean contains(int row, int col)
    {
        return this.areas.contains(row, col);
    }

    @Override
    public String toString()
    {
        return super.toString();
    }

    protected void setFormulasAsUsed()
    {
        // Marks the formulas of every format as used, going from the last format to the first.
        int index = this.formats.getSize();

        while(index-- > 0)
        {
            ConditionalFormat format = this.formats.get(index);
            format.setFormulasAsUsed();
        }

    }

    public int getConditionalFormatCount()
    {
        return this.formats.getSize();
    }

    public ConditionalFormat getConditionalFormat(int index)
    {
        return this.formats.get(index);
    }

    public void add(ConditionalFormat format)
    {
        // The list keeps a clone made for a copy from the format's own sheet to this collection's
        // sheet, not the argument itself.
        ConditionalFormat copy = (ConditionalFormat)format.clone(new CopyContext(this.sheet, format.getSheet()));
        this.formats.add(copy);
        // Adding a format of type 2 sets the clone flag.
        if(format.getType() == 2)
        {
            this.clone = true;
        }

    }

    /**
     * Used by Anchor.cloneForCopy to give a fresh collection the bounds of one anchor.
     */
    protected Area setArea(int row1, int col1, int row2, int col2)
    {
        return this.areas.set(row1, col1, row2, col2);
    }

    /**
     * Adds an area through the region without registering an anchor on the sheet; Anchor.split
     * uses it for the pieces it creates.
     */
    private Area addArea(int row1, int col1, int row2, int col2)
    {
        return this.areas.add(row1, col1, row2, col2);
    }

    // gathers this collection's anchors that intersect the given range
    private AreaRegion collectIntersecting(int row1, int col1, int row2, int col2)
    {
        // Scans the sheet's anchor list rather than areas, so only anchors on the sheet are found;
        // the matching anchors themselves go into the returned region through addDirect.
        AnchorRegion region = new AnchorRegion();
        ConditionalFormatCollection.AnchorIterator iterator = new ConditionalFormatCollection.AnchorIterator();

        while(iterator.hasNext())
        {
            ConditionalFormatCollection.Anchor anchor = iterator.next();
            if(anchor.intersects(row1, col1, row2, col2))
            {
                region.addDirect(anchor);
            }
        }

        // The sheet-list iterator is released once the scan ends.
        iterator.release();
        return region;
    }

    // adds a range, merging it with adjacent or overlapping areas when requested
    private void insertRange(int row1, int col1, int row2, int col2, boolean merge)
    {
        Object region = null;
        ConditionalFormatCollection.Anchor anchor;
        // With merge off, or with no areas yet, the search is skipped and the range is added on
        // its own.
        if(merge && this.areas.getAreaCount() > 0)
        {
            // The search box grows by one cell on every side and is clamped to rows 0 to 1048575
            // and columns 0 to 16383, so areas that only touch the range are found too. For rows 1
            // to 2 and columns 1 to 2 it searches rows 0 to 3 and columns 0 to 3, and a range
            // starting at row 0 keeps 0.
            region = this.collectIntersecting(row1 != 0?row1 - 1:0, col1 != 0?col1 - 1:0, row2 != 1048575?row2 + 1:1048575, col2 != 16383?col2 + 1:16383);
        }

        if(region != null && ((AreaRegion)region).getAreaCount() != 0)
        {
            // The found areas leave the collection and the sheet, and the new range is coalesced
            // into them. The result goes back with merge off, so the merged areas are not searched
            // again.
            this.removeAreas((AreaRegion)region);
            ((AreaRegion)region).add(row1, col1, row2, col2, AreaRegion.Coalesce.YES);
            this.insertAreas((AreaRegion)region, false);
        }
        else
        {
            // The new area comes back as an Anchor made by AnchorRegion.newArea and is then
            // registered on the sheet.
            anchor = (ConditionalFormatCollection.Anchor)this.areas.add(row1, col1, row2, col2);
            anchor.insertAnchor(this.sheet, true);
        }

    }

    protected void addRange(int row1, int col1, int row2, int col2)
    {
        this.insertRange(row1, col1, row2, col2, true);
    }

    public void add(RangeRef2 range)
    {
        this.addRange(range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2());
    }

    public void remove(RangeRef2 range)
    {
        // Passes false, so an exact match still leaves the sheet, but only through
        // AnchorRegion.removeArea.
        this.removeRange(range, false);
    }

    private void insertAreas(AreaRegion region, boolean merge)
    {
        // Each area goes through insertRange one at a time, so with merge on a later area can
        // merge with one inserted just before it.
        java.util.Iterator iterator = region.getAreas().iterator();

        while(iterator.hasNext())
        {
            Area area = (Area)iterator.next();
            this.insertRange(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), merge);
        }

    }

    protected void copyAreas(AreaRegion region)
    {
        this.insertAreas(region, true);
    }

    protected void removeRange(RangeRef2 range, boolean deleteFromSheet)
    {
        // An area equal to the range is dropped whole; otherwise every area touching the range is
        // cut.
        ConditionalFormatCollection.Anchor anchor = this.findAnchor(range);
        if(anchor != null)
        {
            // With deleteFromSheet set, the anchor is deleted with that flag before it leaves the
            // region; removeArea afterwards deletes it with false only if it is still on the
            // sheet.
            if(anchor.isOnSheet() && deleteFromSheet)
            {
                anchor.deleteAnchor(this.getSheet(), deleteFromSheet);
            }

            this.areas.removeArea(anchor);
        }
        else
        {
            // The intersecting anchors are removed, the range is subtracted from their region, and
            // what remains is reinserted without merging. An area A1:C3 cut by B2 keeps only the
            // cells around B2.
            AreaRegion region = this.collectIntersecting(range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2());
            this.removeAreas(region);
            region.subtract(range);
            this.insertAreas(region, false);
        }
    }

    public void remove(int row1, int col1, int row2, int col2)
    {
        // Reuses tmpArea rather than allocating a range for each call.
        this.tmpArea.set(row1, col1, row2, col2);
        this.remove(this.tmpArea);
    }

    private void removeAreas(AreaRegion region)
    {
        java.util.Iterator iterator = region.getAreas().iterator();

        while(iterator.hasNext())
        {
            RangeRef2 range = (RangeRef2)iterator.next();
            // Each area is removed with deleteFromSheet set, so its anchor also leaves the sheet.
            this.removeRange(range, true);
        }

    }

    @Override
    public boolean isEmpty()
    {
        // Emptiness depends only on areas, so a collection with formats but no areas counts as
        // empty.
        return this.getAreaCount() == 0;
    }

    private ConditionalFormatCollection.Anchor findAnchor(RangeRef2 range)
    {
        int count = this.getAreaCount();

        for(int i = 0; i < count; ++i)
        {
            ConditionalFormatCollection.Anchor anchor = (ConditionalFormatCollection.Anchor)this.getArea(i);
            // Requires equal bounds; the first anchor in area order wins.
            if(anchor.getRangeDirect().equals(range))
            {
                return anchor;
            }
        }

        return null;
    }

    private ConditionalFormatCollection.Anchor findContainingAnchor(RangeRef2 range)
    {
        int count = this.getAreaCount();

        for(int i = 0; i < count; ++i)
        {
            ConditionalFormatCollection.Anchor anchor = (ConditionalFormatCollection.Anchor)this.getArea(i);
            // Returns the first anchor in area order whose range covers the whole given range, or
            // null when none does.
            if(anchor.getRangeDirect().contains(range))
            {
                return anchor;
            }
        }

        return null;
    }

    public ConditionalFormat.Array getConditionalFormats()
    {
        // Hands out the result of directClone on the list, not the list field itself.
        return this.formats.directClone(null);
    }

    public void setConditionalFormatsDirect(ConditionalFormat.Array array)
    {
        // Replaces the contents of this list by directCopy from the given array, keeping the same
        // list object.
        this.formats.directCopy(array, null);
    }

    protected ConditionalFormat[] cloneConditionalFormats(CopyContext context)
    {
        int size = this.formats.getSize();
        // The result has one clone per format, in list order, each made with the given context.
        ConditionalFormat[] result = new ConditionalFormat[size];

        for(int i = 0; i < size; ++i)
        {
            ConditionalFormat format = this.formats.get(i);
            result[i] = (ConditionalFormat)format.clone(context);
        }

        return result;
    }

    private ConditionalFormatCollection.Anchor newAnchor(int row1, int col1, int row2, int col2)
    {
        return new ConditionalFormatCollection.Anchor(this.getSheet(), row1, col1, row2, col2);
    }

    private ConditionalFormatCollection.Anchor createAnchor()
    {
        // A new area starts as the one-cell box at row 0, column 0 on this collection's sheet.
        return this.newAnchor(0, 0, 0, 0);
    }

    /**
     * Region whose areas are Anchors of the enclosing collection, so every area it creates knows
     * its owner.
     */
    private class AnchorRegion extends AreaRegion
    {
        @Override
        protected Area newArea()
        {
            return ConditionalFormatCollection.this.createAnchor();
        }

        @Override
        protected void removeArea(Area area)
        {
            super.removeArea(area);
            ConditionalFormatCollection.Anchor anchor = (ConditionalFormatCollection.Anchor)area;
            // After leaving the region, an anchor still on the sheet is deleted from it with the
            // flag false, so a removed area does not stay behind as a sheet anchor.
            if(anchor.isOnSheet())
            {
                anchor.deleteAnchor(ConditionalFormatCollection.this.getSheet(), false);
            }

        }
    }

    private class Anchor extends RangeAnchor
    {
        private Anchor(Sheet sheet, int row1, int col1, int row2, int col2)
        {
            // Registers under the eConditionalFormat anchor type, the type AnchorIterator asks the
            // sheet's anchor list for.
            super(sheet, row1, col1, row2, col2, eConditionalFormat, 272);
        }

        private ConditionalFormatCollection getOwner()
        {
            return ConditionalFormatCollection.this;
        }

        @Override
        protected Registrant cloneForCopy(text.collation.CopyContext info)
        {
            CopyContext context = (CopyContext)info;
            // Target sheet chosen as in newInstance; only a copy that lands on this collection's
            // sheet produces a clone.
            Sheet target = !context.isUndo() && !context.isCopyBetweenSheets()?this.getOwner().getSheet():context.getDstSheet();
            if(target == this.getOwner().getSheet())
            {
                // A new collection copying the owner's formats and areas is added to the sheet,
                // and the area set from this anchor's bounds is returned as the copy; a copy to
                // another sheet returns null.
                ConditionalFormatCollection result = ConditionalFormatCollection.create(target);
                result.copy(this.getOwner(), info);
                target.addConditionalFormatInfo(result);
                return result.setArea(this.getRow1(), this.getCol1(), this.getRow2(), this.getCol2());
            }
            else
            {
                return null;
            }
        }

        @Override
        public CopyableAnchor cloneAtOffset(text.collation.CopyContext info, int rowOffset, int colOffset)
        {
            CopyContext context = (CopyContext)info;
            Sheet target = !context.isUndo() && !context.isCopyBetweenSheets()?this.getOwner().getSheet():context.getDstSheet();
            if(target == this.getOwner().getSheet())
            {
                // On the same sheet the inherited offset copy is used.
                return super.cloneAtOffset(info, rowOffset, colOffset);
            }
            else
            {
                // For another sheet, tmpArea takes this range moved by the offsets, and the target
                // sheet gets clones of the owner's formats for that range.
                ConditionalFormatCollection.this.tmpArea.copy(this.getRangeDirect());
                ConditionalFormatCollection.this.tmpArea.add(rowOffset, colOffset);
                RangeRef2[] ranges = new RangeRef2[]{ConditionalFormatCollection.this.tmpArea};
                target.setConditionalFormats(ConditionalFormatCollection.this.cloneConditionalFormats(context), ranges);
                // The anchor then found on the target for the moved range is deleted from the
                // target with the flag true before it is returned.
                ConditionalFormatCollection targetInfo = target.getConditionalFormatInfo(ConditionalFormatCollection.this.tmpArea);
                ConditionalFormatCollection.Anchor anchor = targetInfo.findContainingAnchor(ConditionalFormatCollection.this.tmpArea);
                anchor.deleteAnchor(target, true);
                return anchor;
            }
        }

        @Override
        public CopyableAnchor getClonedAnchor(text.collation.CopyContext info)
        {
            CopyContext context = (CopyContext)info;
            Area range = this.getRangeDirect();
            // Finds on the destination sheet the collection for this range and then its anchor
            // with exactly the same bounds, or null from findAnchor when no bounds match.
            ConditionalFormatCollection targetInfo = context.getDstSheet().getConditionalFormatInfo(range);
            return targetInfo.findAnchor(range);
        }

        @Override
        public boolean copiesWithCells(short flags)
        {
            // Also requires the flag bit of value 4, so flags 5 passes this check and flags 1 does
            // not.
            return super.copiesWithCells(flags) && (flags & 4) != 0;
        }

        @Override
        public boolean diesWithCells(short flags)
        {
            // Also requires the flag bit of value 1, so flags 4 fails here even when the inherited
            // check passes.
            return super.diesWithCells(flags) && (flags & 1) != 0;
        }

        @Override
        protected void onChanged()
        {
            // Put back on the sheet by an undo: the area and its collection come back too.
            if(this.isOnSheet() && !ConditionalFormatCollection.this.areas.hasArea(this))
            {
                ConditionalFormatCollection.this.areas.addDirect(this);
                Sheet sheet = this.getOwner().getSheet();
                boolean listed = false;
                // Compares each collection on the sheet by identity, so the owner is added only
                // when none of them is it.
                for(int i = 0; i < sheet.getConditionalFormatInfoCount(); i++)
                {
                    listed |= sheet.getConditionalFormatInfo(i) == this.getOwner();
                }
                if(!listed)
                {
                    sheet.addConditionalFormatInfo(this.getOwner());
                }
            }
        }

        @Override
        protected void onDeleted()
        {
            // The area leaves the region first so that isEmpty below sees the updated count.
            if(ConditionalFormatCollection.this.areas.hasArea(this))
            {
                ConditionalFormatCollection.this.areas.removeArea(this);
            }

            // Once the owner has no areas left, the whole collection is taken off the sheet.
            if(this.getOwner().isEmpty())
            {
                this.getOwner().getSheet().removeConditionalFormat(this.getOwner());
            }

        }

        @Override
        protected Area.Array split(int row1, int col1, int row2, int col2)
        {
            // fragment gives the parts of this range around the given box; the full range is
            // subtracted from the owner's areas and each part is added back as a new Anchor.
            Area.Array pieces = this.getRangeDirect().fragment(row1, col1, row2, col2);
            ConditionalFormatCollection.this.areas.subtract(this.getRangeDirect());
            ConditionalFormatCollection owner = this.getOwner();
            int size = pieces.getSize();
            Area.Array result = new Area.Array();

            for(int i = 0; i < size; ++i)
            {
                Area piece = pieces.get(i);
                // Pieces go in through addArea, which, unlike insertRange, does not register them
                // on the sheet.
                result.add(owner.addArea(piece.getRow1(), piece.getCol1(), piece.getRow2(), piece.getCol2()));
            }

            return result;
        }

        @Override
        protected CopyableAnchor coalesced()
        {
            // The bounds are saved before coalesce because merging can replace this anchor; the
            // anchor now covering those bounds is returned.
            ConditionalFormatCollection.this.tmpArea.copy(this.getRangeDirect());
            ConditionalFormatCollection.this.areas.coalesce();
            return ConditionalFormatCollection.this.findContainingAnchor(ConditionalFormatCollection.this.tmpArea);
        }
    }

    // walks the sheet's conditional-format anchors that belong to this collection
    private class AnchorIterator
    {
        private final AnchorList.Iterator iterator;
        private ConditionalFormatCollection.Anchor nextAnchor;

        /**
         * Advances the sheet iterator until it reaches an anchor of this collection, or returns
         * null when the list ends.
         */
        private ConditionalFormatCollection.Anchor findNext()
        {
            while(this.iterator.next())
            {
                ConditionalFormatCollection.Anchor anchor = (ConditionalFormatCollection.Anchor)this.iterator.get();
                if(anchor.getOwner() == ConditionalFormatCollection.this)
                {
                    return anchor;
                }
            }

            return null;
        }

        protected boolean hasNext()
        {
            return this.nextAnchor != null;
        }

        protected ConditionalFormatCollection.Anchor next()
        {
            // Returns the anchor found last time and looks ahead for the following one; after the
            // end it returns null.
            ConditionalFormatCollection.Anchor current = this.nextAnchor;
            this.nextAnchor = this.findNext();
            return current;
        }

        /**
         * Callers release the sheet iterator when they are done, as collectIntersecting does.
         */
        protected void release()
        {
            this.iterator.release();
        }

        AnchorIterator()
        {
            this.iterator = ConditionalFormatCollection.this.sheet.m_anchors.getIterator(ConditionalFormatCollection.Anchor.eConditionalFormat);
            // The first match is fetched here, so hasNext is correct before any call to next.
            this.nextAnchor = this.findNext();
        }
    }

    public static class Array extends ObjectArray
    {
        /**
         * Typed view of the backing array, set whenever the base class installs a new one.
         */
        private ConditionalFormatCollection[] items;

        @Override
        public Copyable newInstance(text.collation.CopyContext info)
        {
            return new ConditionalFormatCollection.Array();
        }

        @Override
        protected void setArray(Object[] array)
        {
            super.setArray(array);
            this.items = (ConditionalFormatCollection[])array;
        }

        protected ConditionalFormatCollection getItem(int index)
        {
            return this.items[index];
        }

        protected void mergeDuplicates()
        {
            // Calls getSize on every pass because deleting items shrinks the array during the
            // loop.
            for(int i = 0; i < this.getSize(); ++i)
            {
                ConditionalFormatCollection current = this.getItem(i);
                boolean merged = false;

                for(int j = i + 1; j < this.getSize(); ++j)
                {
                    ConditionalFormatCollection other = this.getItem(j);
                    // Equality compares only the formats, up to the first three, and not the
                    // areas.
                    if(current.equals(other))
                    {
                        // The duplicate's areas are copied out and removed from it and the sheet,
                        // the item is deleted, and the areas are merged into the first collection;
                        // j steps back because the next item has moved into slot j. With [A, B, C]
                        // and C equal to A, C's areas move to A and the array becomes [A, B].
                        AreaRegion region = new AreaRegion(other.areas);
                        other.removeAreas(region);
                        this.delete(j, 1);
                        --j;
                        current.copyAreas(region);
                        merged = true;
                    }
                }

                if(merged)
                {
                    // Coalescing once after all merges joins areas brought in from several
                    // duplicates.
                    current.areas.coalesce();
                }
            }

        }

        public Array()
        {
            // ObjectArray receives the Class for ConditionalFormatCollection, looked up by name on
            // first construction and cached in ybClass.
            super(ConditionalFormatCollection.ybClass == null?(ConditionalFormatCollection.ybClass = ClassUtil.classForName("R.ConditionalFormatCollection")):ConditionalFormatCollection.ybClass);
        }
    }
}
