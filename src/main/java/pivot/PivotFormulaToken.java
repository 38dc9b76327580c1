/*
 * A token in a pivot formula that refers to a cache field and, when bracketed, to an item of that
 * field, given either by name or by number as an absolute or relative offset. It holds a field
 * index until resolveItem binds it to a CacheField of a given PivotCache. It writes its numeric or
 * error result into a ValueEntry and renders itself back to formula text through a
 * PivotFormulaParser, adding quotes and a range qualifier only where needed. As a shared object,
 * its copies map field and item to their destination copies.
 */
package pivot;

import core.ClassUtil;
import text.collation.Registrant;
import text.collation.SharedArray;
import text.collation.CopyContext;
import text.collation.SharedObject;
import text.collation.SharedToken;
import text.collation.TextBuffer;
import text.collation.ValueEntry;
import text.collation.WeightTable;

public class PivotFormulaToken extends SharedToken {
    /**
     * Cached Class for the Array constructor, loaded by name on first use.
     */
    static Class classRef;

    private CacheField cacheField;
    private CacheItem cacheItem;
    /**
     * Cache field index that resolveItem uses when no field has been bound yet.
     */
    private int index;
    private boolean relative;
    private boolean bracketed;
    private boolean numbered;
    private double numericValue;
    private double errorValue;
    private int offset;
    private boolean nameError;
    
    public boolean isNameError() {
    	return nameError;
    }
    public void setNameError(boolean nameError) {
    	this.nameError = nameError;
    }

    protected CacheField getCacheField() {
        return cacheField;
    }

    protected void setCacheField(CacheField cacheField) {
        this.cacheField = cacheField;
    }

    protected void setIndex(int index) {
        this.index = index;
    }

    protected boolean isBracketed() {
        return bracketed;
    }

    protected void setBracketed(boolean bracketed) {
        this.bracketed = bracketed;
    }

    protected boolean isNumbered() {
        return numbered;
    }

    protected void setNumbered(boolean numbered) {
        this.numbered = numbered;
    }

    protected CacheItem getCacheItem() {
        return cacheItem;
    }

    protected void setCacheItem(CacheItem cacheItem) {
        this.cacheItem = cacheItem;
    }

    protected int getOffset() {
        return offset;
    }

    protected void setOffset(int offset) {
        this.offset = offset;
    }

    protected boolean isRelative() {
        return relative;
    }

    protected void setRelative(boolean relative) {
        this.relative = relative;
    }

    /**
     * Setting a number also clears any error value, so writeResult reports the number.
     */
    protected void setNumericValue(double numericValue) {
        this.numericValue = numericValue;
        this.errorValue = 0;
    }

    /**
     * A nonzero value makes writeResult report an error; zero means no error.
     */
    protected void setErrorValue(double errorValue) {
        this.errorValue = errorValue;
    }

    public SharedObject sharedNewInstance(CopyContext copyContext) {
        return new PivotFormulaToken();
    }

    /**
     * Plain fields are copied directly. Field and item references are replaced by their
     * destination copies from the context, and null stays null.
     */
    public void sharedCopy(Registrant sourceReg, CopyContext copyContext) {
        PivotFormulaToken source = (PivotFormulaToken)sourceReg;
        nameError = source.nameError;
        bracketed = source.bracketed;
        numbered = source.numbered;
        offset = source.offset;
        relative = source.relative;
        index = source.index;
        numericValue = source.numericValue;
        errorValue = source.errorValue;
        super.sharedCopy(source, copyContext);
        cacheField = source.cacheField != null ? (CacheField)source.cacheField.getDstCopy(copyContext) : null;
        cacheItem = source.cacheItem != null ? (CacheItem)source.cacheItem.getDstCopy(copyContext) : null;
    }

    /**
     * Index, offset, numericValue and errorValue are left unchanged.
     */
    protected void reset() {
        nameError = false;
        cacheField = null;
        bracketed = false;
        numbered = false;
        cacheItem = null;
        relative = false;
    }

    protected void resolveItem(PivotCache pc) {
        // A token with a name error stays unbound.
        if (nameError)
            return;

        if (cacheField == null)
            cacheField = pc.getCacheField(index);

        // For a bracketed item given by name rather than by number, the bound field is replaced by
        // the field at the token's offset from it.
        if (isBracketed() && !isNumbered())
            setCacheField(cacheField.getOffsetField(getOffset()));
    }

    protected void writeResult(ValueEntry ce) {
        // The name error takes priority over the stored error value, and the stored error value
        // takes priority over the number.
        if (nameError)
            ce.setError((short)4);
        else if (errorValue != 0) {
            ce.setError((int)errorValue);
        } else
            ce.setValue(numericValue);
    }

    void appendItemName(PivotFormulaParser parser, WeightTable stable, TextBuffer text) {
        text.clear();
        // With a name error the text becomes a single localized error token, and no field is
        // needed.
        if (nameError) {
        	text.append(ValueEntry.getValueErrorToken((short)5,
        			parser.getContext(), parser.getContext().getBasicLocaleInfo().m_lcidUI));
        	return;
        }

        // Requires cacheField to be non-null, meaning resolveItem must have run, unless nameError
        // is set.
        TextBuffer rangeName = parser.getRangeName(cacheField.getLegacyNewIndex());
        boolean needsQuotes;
        boolean qualified;
        // A plain field reference is quoted when the weight table says the name needs quotes or
        // when its first character is not a letter.
        if (!isBracketed()) {
            // need quoting if 3d name needs quoting or doesn't start with a letter
            needsQuotes =
                (stable.needsQuotes(rangeName)) ||
                !stable.isLetter(stable.getParseWeight(rangeName.charAt(0)));

            if (needsQuotes) text.append('\'');
            text.concat3dPart(stable, rangeName, needsQuotes);
            if (needsQuotes) text.append('\'');
        } else {
            TextBuffer itemName = null;
            // Items given by number are always qualified with the range name. Items given by name
            // are qualified when the parser demands it, or when another range field has an item of
            // the same name.
            qualified = isNumbered();
            if (!qualified) {
                itemName = parser.getItemName(rangeName, getCacheItem().getLegacyNewIndex());
                if (itemName == null)
                    throw new AssertionError();
                qualified = parser.alwaysQualify();
                if (!qualified) {
                    for (int j = 0; j < parser.getRangeCount(); j++) {
                        TextBuffer otherRangeName = parser.getRangeName(j);
                        // Range names are compared by reference, not by content.
                        if (otherRangeName != rangeName &&
                          parser.hasItem(otherRangeName, itemName)) {
                            qualified = true;
                            break;
                        }
                    }
                }
            }

            if (qualified) {
                needsQuotes =
                    (stable.needsQuotes(rangeName)) ||
                    !stable.isLetter(stable.getParseWeight(rangeName.charAt(0)));
                if (needsQuotes) text.append('\'');
                text.concat3dPart(stable, rangeName, needsQuotes);
                if (needsQuotes) text.append('\'');
                text.append('[');
                if (!isNumbered()) {
                    // need quoting if item name needs quoting or doesn't start with a letter
                    needsQuotes =
                        (stable.needsQuotes(itemName)) ||
                        !stable.isLetter(stable.getParseWeight(itemName.charAt(0)));
                    if (needsQuotes) text.append('\'');
                    text.concat3dPart(stable, itemName, needsQuotes);
                    if (needsQuotes) text.append('\'');
                } else {
                    // A relative offset is written as it is, with a '+' when it is not negative:
                    // offset 2 gives [+2] and offset -1 gives [-1]. An absolute offset is stored
                    // 0-based and printed 1-based, so offset 2 gives [3].
                    if (isRelative() && getOffset() >= 0) text.append('+');
                    parser.getContext().append((isRelative() ? (double) getOffset() : getOffset() + 1),
                        text, parser.getContext().getBasicLocaleInfo().m_ctDecimalSeparator);
                }
                text.append(']');
            } else {
                // use the item name instead of the general name
                text.append('\'');
                text.concat3dPart(stable, itemName, true);
                text.append('\'');
            }
        }
    }

    public static class Array extends SharedArray 
    {
        protected SharedObject sharedNewInstance(CopyContext copyContext)
        {
            return new PivotFormulaToken.Array();
        }

        /**
         * Typed view of the same backing array, kept in step by setItems, so getItem needs no
         * cast.
         */
        private PivotFormulaToken[] items;

        protected void setItems(Object[] t)
        {
            super.setItems(t);
            items = (PivotFormulaToken[])t;
        }

        protected PivotFormulaToken getItem(int index)
        {
            return items[index];
        }

        public Array()
        {
            super(classRef == null ?
                (classRef = ClassUtil.classForName("pivot.PivotFormulaToken")) :
                classRef);
        }
    }

}
