/*
 * Parses text that names pivot items of one pivot range into parallel lists of hit targets and
 * item sources, which getBodyEntry hands to the range to find the matching body value. Each pass
 * of parseItems first tries an item reference through the inherited token machinery. Failing that,
 * it reads words into a growing buffer until the buffer matches a hit target of the range or
 * exactly one name. The overridden lookups answer from the range's fields, so the inherited parser
 * resolves names against this range.
 */
package pivot;

import text.collation.TextBuffer;
import text.collation.ValueEntry;
import text.collation.WeightParser;

/**
 * Parser for item expressions of a pivot range.
 *
 */
public class PivotItemParser extends PivotFormulaParser {

    private PivotRange pivotRange;
    private PivotItemParser parent;
    private HitTarget currentItem;
    /**
     * Off by default and turned off again by clear; it must be on for matchItem to accept a hit
     * target.
     */
    private boolean allowItemRefs = false;
    /**
     * Words accumulate here across readWord calls, so one name may span several words.
     */
    private TextBuffer buffer;
    private HitTarget.Array hitTargets;
    private PivotItemData.Array itemSources;

    PivotItemParser(PivotRange pr) {
        super(pr.getCache(), false);
        pivotRange = pr;
        buffer = new TextBuffer();
    }

    PivotRange getPivotRange() {
        return pivotRange;
    }

    PivotItemParser getParent() {
        return parent;
    }

    void setParent(PivotItemParser parser) {
        parent = parser;
    }

    private boolean allowItems() {
        return allowItemRefs;
    }

    /**
     * Returns true only when the whole input is used up with no numbered or ambiguous reference.
     * The arrays are created on first use and emptied on each call.
     */
    boolean parseItems(TextBuffer text) {
    	if (hitTargets == null)
            hitTargets = new HitTarget.Array();
        if (itemSources == null)
            itemSources = new PivotItemData.Array();
        hitTargets.clearContents();
        itemSources.clearContents();
        currentItem = null;

        boolean res = true;
        WeightParser stringParser = getContext().getStringParser(text);
        try {
            for (;;) {
               buffer.clear();
               resetTokens();

               // parse the item if we have one
               boolean foundItem = false;
               try {
                   // Any throwable from readItem is taken to mean the input is not an item, and
                   // parsing falls back to reading a name.
                   foundItem = readItem(stringParser);
               } catch ( Throwable e) {
                   // not an item, fall back to parsing a name
               }
               if (foundItem) {
                   if (getTokenCount() != 0) {
                       PivotFormulaToken token = getToken(getCurrentIndex());
                       // Items given by number cannot be used here, so parsing fails.
                       if (token.isNumbered()) {
                           res = false;
                           break;
                       }
                       // The token's field and item are mapped through their legacy new indexes to
                       // the range field and its item source.
                       RangeField rangeField = getPivotRange().
                         getRangeField(token.getCacheField().getLegacyNewIndex());
                       hitTargets.add(rangeField);
                       itemSources.add(rangeField.
                         getItemSource(token.getCacheItem().getLegacyNewIndex()));
                   }
                   continue;
               }

               // otherwise parse a name
               buffer.clear();
               boolean matched = false;
               for (;;) {
                   if (!readWord(stringParser))
                       break;

                   if (buffer.length() == 0)
                       break;

                   // Only one hit target is taken per parse. Once currentItem is set, later words
                   // go through name matching only.
                   if (currentItem == null && matchItem(buffer)) {
                       matched = true;
                       break; // all set
                   }

                   // matchName returns how many candidate tokens fit the buffer: one is accepted,
                   // and more than one fails the parse.
                   int ntoks = matchName(buffer);
                   if (ntoks == 1) {
                       PivotFormulaToken token =
                           getToken(0);
                       RangeField rangeField = getPivotRange().
                         getRangeField(token.getCacheField().getLegacyNewIndex());
                       hitTargets.add(rangeField);
                       itemSources.add(rangeField.
                         getItemSource(token.getCacheItem().getLegacyNewIndex()));
                       matched = true;
                       break;
                   } else if (ntoks > 1) {
                       // found some possibilities, but they'll do us no good
                       res = false;
                       break;
                   }
               }
               // the name is used up: read on
               if (matched)
                   continue;

               // When no match is found, parsing still succeeds if the buffer is empty and the
               // next weight is 0, meaning the input has ended.
               if (res) {
                   res = false;
                   if (buffer.length() == 0) {
                       short nextTokenID = stringParser.getWeightFromOffset(0);
                      if (nextTokenID == 0)
                          res = true;
                   }
               }
               break;
           }
        } finally {
            // The string parser goes back to the context even when an exception is thrown.
            getContext().release(stringParser);
        }
        return res;
    }

    private static final short ITEM_NAME_CHAR = '#';

    private boolean readItem(WeightParser parser) throws PivotFormulaException {
        int oldOffset;
        // The offset is saved so that it can be restored when no item reference is read.
        oldOffset = parser.m_nNext;
        parser.clipWhiteSpace();
        if (parser.getNextWeightWithoutAdvance() == ITEM_NAME_CHAR) {
            // A leading '#' starts a special item. If special items are allowed but the item does
            // not parse, the offset is restored and the formula is rejected.
            if (allowsSpecialItems()) {
                if (parseSpecialItem(parser))
                    return true;
                else {
                    parser.m_nNext = oldOffset;
                    throw new PivotFormulaException(PivotFormulaException.eBadFormula);
                }
            } else
                return false;
        }
        if (getNextIndexToken(parser)) {
            return true;
        }
        parser.m_nNext = oldOffset;
        return false;
    }
    
    /**
     * Returns false at a quote or bracket, which ends name reading. Leading whitespace is dropped
     * only when the buffer is empty, so the spaces inside a multi-word name are kept.
     */
    private boolean readWord(WeightParser parser) {
        // get the new word
        TextBuffer word = buffer;
        boolean any = false;

        if (word.length() == 0)
            parser.clipWhiteSpace();

        // handle white space
        while (parser.isWhiteSpaceAtOffset(0)) {
            word.append(parser.getNextChar());
            any = true;
        }

        // handle normal characters until we hit white space or run out
        while (parser.isWhiteSpaceAtOffset(0) == false) {
            short weight = parser.getNextWeightWithoutAdvance();
            if (weight == 0)
                break;
            if (weight == '\'' || weight == '[')
                return false;
            word.append(parser.getNextChar());
            any = true;
        }

        return any;
    }

    ValueEntry getBodyEntry() {
    	// Uses the results of the most recent parseItems call.
    	return getPivotRange().findBodyEntry((PivotItem)currentItem, hitTargets, itemSources);
    }

    public void clear() {
        super.clear();
        currentItem = null;
        allowItemRefs = false;
    }

    void setAllowItems(boolean value) {
        allowItemRefs = value;
    }

    int getRangeCount() {
        return pivotRange.getRangeFieldCount();
    }

    TextBuffer getRangeName(int ndx) {
        return pivotRange.getRangeField(ndx).getName();
    }

    TextBuffer getItemName(TextBuffer rangeName, int ndx) {
        int index = pivotRange.findRangeField(rangeName);
        return pivotRange.getRangeField(index).getItemSource(ndx).getName();
    }

    boolean isKnownName(TextBuffer name) {
        return super.isKnownName(name) || pivotRange.findRangeField(name) != -1;
    }

    boolean hasItem(TextBuffer rangeName, TextBuffer itemName) {
        int index = pivotRange.findRangeField(rangeName);
        RangeField rangeField = pivotRange.getRangeField(index);
        return (rangeField.findItem(itemName) != -1);
    }

    /**
     * Item names are written without the range name unless another range field has an item of the
     * same name.
     */
    boolean alwaysQualify() {
        return false;
    }

    CacheField getCacheField(TextBuffer rangeName) {
        int index = pivotRange.findRangeField(rangeName);
        RangeField rangeField = pivotRange.getRangeField(index);
        return rangeField.getCacheField();
    }

    CacheItem lookupItem(TextBuffer rangeName, TextBuffer itemName) {
        // When the inherited lookup finds nothing, the item is looked up in the range field with
        // that name.
        CacheItem res = super.lookupItem(rangeName, itemName);
        if (res == null) {
            int index = pivotRange.findRangeField(rangeName);
            RangeField rangeField = pivotRange.getRangeField(index);
            int i = rangeField.findItem(itemName);
            if (i >= 0)
                res = rangeField.getItem(i).getCacheItem();
        }
        return res;
    }

    void checkRange(TextBuffer rangeName) throws PivotFormulaException {
        // When a current field is set, the range name must map to that same cache field.
        if ((getCurrentField() != null)) {
            int index = pivotRange.findRangeField(rangeName);
            if (getCurrentField() != getPivotRange().getRangeField(index).getCacheField())
                throw new PivotFormulaException(PivotFormulaException.eBadFormula);
        }
    }

    PivotReference getReference() {
        PivotReference result;
        // Tokens take precedence; otherwise the matched hit target is used, which may be null.
        if (getTokenCount() != 0)
            result = super.getReference();
        else
            result = currentItem;
        return result;
    }

    boolean matchItem(TextBuffer name) {
        if (allowItems()) {
            int ndx = getPivotRange().getHitTargets().find(name);
            if (ndx != -1) {
                currentItem = getPivotRange().getHitTargets().getHitTarget(ndx);
                return true;
            }
        }
        return false;
    }
}
