/*
 * Describes one run of rows or columns, firstRC to lastRC, with its size, format, outline level
 * and flags, and links to neighbouring runs through next and prev so a LinkedEntryList can chain
 * them. getSize and isHidden both treat the hidden flag and a zero size as hidden.
 */
package R;

import text.collation.CopyContext;
import text.collation.Copyable;
import text.collation.CopyableObject;

import base.LinkedEntryList;

/**
 * Maintains format properties of columns and rows, including
 * outlining information.
 */
public class RowColInfo extends CopyableObject implements Cloneable, LinkedEntryList.Entry
{
    transient RowColInfo next, prev;

    int firstRC, lastRC, size;
    boolean manual, autoSize, collapsed, hidden;
    byte outlineLevel;
    FormatImpl format;

    RowColInfo(RowColInfo i, CopyContext context) { super(i, context); }
    public Copyable newInstance(CopyContext context) { return new RowColInfo(this, context);}
    public void copy(text.collation.Registrant registrant, CopyContext context)
    {
        RowColInfo that = (RowColInfo) registrant;
        this.firstRC = that.firstRC;
        this.lastRC = that.lastRC;
        this.size = that.size;
        this.manual = that.manual;
        this.autoSize = that.autoSize;
        this.collapsed = that.collapsed;
        this.hidden = that.hidden;
        this.outlineLevel = that.outlineLevel;
        super.copy(registrant, context);
        // With a CopyContext the format is mapped to its copy in the destination; without one both
        // objects share the same FormatImpl.
        this.format = context != null ?
            (FormatImpl) CellRefUtil.getDstCopy(that.format, context):
            that.format;
    }
    public String toString() { return super.toString(); }

    RowColInfo(int lastRC, int size, boolean autoSize,
	FormatImpl format)
    {
	// firstRC keeps its default of 0 here.
	this.lastRC = lastRC;
	init(size, autoSize, format);
    }
    /**
     * Resets every flag, marks the run manual and clears the outline level, so a reused entry
     * keeps nothing from before.
     */
    void init(int size, boolean autoSize, FormatImpl format)
    {
	this.size = size;
	this.autoSize = autoSize;
	this.manual = true;
	this.format = format;
	this.hidden = false;
	this.collapsed = false;
	this.outlineLevel = 0;
    }
    void update(int size, boolean manual, boolean autoSize)
    {
        // A size of 0 hides the run but keeps the old size, so a later positive size shows it
        // again at that size; a negative size unhides without changing the size.
        hidden = size == 0;
        if( size > 0 )
	    this.size = size;
	this.manual = manual;
	this.autoSize = autoSize;
    }
    int compare(RowColInfo that)
    {
	// Returns 0 when every formatting field matches, the format by reference, and 1 otherwise,
	// ignoring firstRC and lastRC; it is an equality test, not an ordering.
	return this.size == that.size && this.format == that.format &&
	    this.manual == that.manual &&
	    this.autoSize == that.autoSize &&
	    this.outlineLevel == that.outlineLevel &&
	    this.collapsed == that.collapsed &&
	    this.hidden == that.hidden ?
	    0: 1;
    }
    public final FormatImpl getFormat() { return format; }
    public final int getFirstRC() { return firstRC; }
    public final int getLastRC() { return lastRC; }
    public final RowColInfo getNext() { return next;}
    public final RowColInfo getPrev() { return prev; }

    public final int getSize() { return hidden? 0: size; }
    public final boolean isAutoSize() { return autoSize; }
    public final boolean isHidden() { return hidden || size == 0; }
    public final boolean isCollapsed() { return collapsed; }
    public final int getOutlineLevel() { return outlineLevel; }

    // LinkedEntryList.Entry implementation
    public base.LinkedEntryList.Entry getNextEntry() { return next; }
    public base.LinkedEntryList.Entry setNextEntry(Object entry)
	{ return next = (RowColInfo) entry; }
    public void setPrevEntry(base.LinkedEntryList.Entry entry)
	{ prev = (RowColInfo) entry; }
}
