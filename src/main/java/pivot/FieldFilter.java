/*
 * Describes a pivot field item that has a name, formula, position, visibility, detail and hit
 * flags. Array stores such items in a typed object array that accepts duplicates. API adapts one
 * item to PivotFieldItem by wrapping each call in the pivot range's lock. Its setters also check
 * that the range is valid and record an undo block around the change.
 */
package pivot;

import text.collation.CollationSpec;
import text.collation.CopyContext;
import text.collation.Copyable;
import text.collation.IndexException;
import text.collation.LocaleInfo;
import text.collation.ObjectArray;
import text.collation.TextBuffer;

import com.mirafen.CellException;

public interface FieldFilter {
    /**
     * newInstance returns a fresh empty array of this type, not one filled with the current
     * entries.
     */
    static class Array extends ObjectArray {
        private FieldFilter items[];

        @Override
        public Copyable newInstance(CopyContext context) {
            return new FieldFilter.Array();
        }

        protected FieldFilter getItem2(int index) {
            return items[index];
        }

        @Override
        protected void setItems(Object array[]) {
            super.setItems(array);
            // Keeps a typed view of the backing array, so the array passed in must be a
            // FieldFilter[]. getItem2 reads this view and only works after setItems has run.
            items = (FieldFilter[]) array;
        }

        /**
         * Returns true for every instance of this array.
         */
        public boolean allowDups() {
            return true;
        }

        public Array() {
            super(FieldFilter.class);
        }
    }

    /**
     * Subclasses supply the group, the wrapped item and the range. Each public method calls
     * getLock first and releases the lock in a finally block, so an exception from the item still
     * unlocks the range.
     */
    abstract class API implements PivotFieldItem {
        final TextBuffer nameBuffer = new TextBuffer();

        protected abstract CollationSpec getGroup();

        protected abstract FieldFilter getItem();

        protected abstract PivotRange getPivotRange();

        /**
         * The formula getters differ only in the LocaleInfo passed here: the invariant one for
         * getFormula and the group's default for getFormulaLocal.
         */
        private String formatFormula(LocaleInfo format) {
            return getItem().getFormula(format);
        }

        public String getFormula() {
            getLock();

            try {
                return formatFormula(getGroup().getBasicLocaleInfo(LocaleInfo.eInvariant));
            } finally {
                releaseLock();
            }
        }

        public String getFormulaLocal() {
            getLock();

            try {
                return formatFormula(getGroup().getBasicLocaleInfo());
            } finally {
                releaseLock();
            }
        }

        /**
         * getLock and releaseLock must be paired, and every method below calls releaseLock in
         * finally after getLock.
         */
        public void getLock() {
            getPivotRange().lock();
        }

        public String getName() {
            getLock();

            try {
                // The item's TextBuffer name is turned into a String while the lock is still held.
                return getItem().getName().toString();
            } finally {
                releaseLock();
            }
        }

        public String getSourceName() {
            getLock();

            try {
                return getItem().getSourceName().toString();
            } finally {
                releaseLock();
            }
        }

        public int getPosition() {
            getLock();

            try {
                return getItem().getPosition();
            } finally {
                releaseLock();
            }
        }

        public boolean isCalculated() {
            getLock();

            try {
                return getItem().isCalculated();
            } finally {
                releaseLock();
            }
        }

        public boolean isShowingDetail() {
            getLock();

            try {
                return getItem().isShowingDetail();
            } finally {
                releaseLock();
            }
        }

        public boolean isSummary() {
            getLock();

            try {
                return getItem().isSummary();
            } finally {
                releaseLock();
            }
        }

        public boolean isVisible() {
            getLock();

            try {
                return getItem().isVisible();
            } finally {
                releaseLock();
            }
        }

        public void releaseLock() {
            getPivotRange().unlock();
        }

        /**
         * Sets the formula. Callers already hold the lock. An invalid range
         * is rejected before any undo block is opened. The block is updated and then finished
         * after the change.
         */
        private void setFormulaImpl(String text, LocaleInfo format)
                throws PivotFormulaException, DuplicateNameException,
                PivotRangeException, CellException {
            if (getPivotRange().isRangeInvalid()) {
                throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);
            }
            UndoBlock undo = UndoBlock.create(getPivotRange(), getPivotRange().getBook());
            getItem().setFormula(text, format);
            // If the item's setFormula throws, update and finish are skipped, because they run
            // only after the change returns.
            undo.update();
            undo.finish();
        }

        /**
         * Parses the text with the invariant locale info, whereas setFormulaLocal uses the group's
         * basic locale info.
         */
        public void setFormula(String text) throws CellException {
            getLock();

            try {
                setFormulaImpl(text, getGroup().getBasicLocaleInfo(LocaleInfo.eInvariant));
            } finally {
                releaseLock();
            }
        }

        public void setFormulaLocal(String text) throws CellException {
            getLock();

            try {
                setFormulaImpl(text, getGroup().getBasicLocaleInfo());
            } finally {
                releaseLock();
            }
        }

        /**
         * Unlike the other setters, renaming opens no undo block. It checks the range, rejects
         * null, and lets the item check the name before setting it. It then asks the range to
         * update if anything changed.
         */
        public void setName(String text) throws CellException {
            getLock();

            try {
                if (getPivotRange().isRangeInvalid()) {
                    throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);
                }
                if (text == null) {
                    throw new InvalidNameException(InvalidNameException.eInvalidItemName);
                }
                TextBuffer temp = new TextBuffer(text);
                // A name rejected by checkName is never passed to setName.
                getItem().checkName(temp);
                getItem().setName(temp);
                getPivotRange().updateIfChanged();
            } finally {
                releaseLock();
            }
        }

        public void setPosition(int position)
                throws IndexException, PivotRangeException, PivotFormulaException, ItemMoveException, CellException {
            getLock();

            try {
                if (getPivotRange().isRangeInvalid()) {
                    throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);
                }
                // Moving to the current position returns early, so a no-op move creates no undo
                // block.
                if (getPosition() == position) {
                    return;
                }
                UndoBlock undo = UndoBlock.create(getPivotRange(), getPivotRange().getBook());
                getItem().setPosition(position);
                undo.update();
                undo.finish();
            } finally {
                releaseLock();
            }
        }

        /**
         * setShowDetail and setVisibility follow the guard-then-undo order of setPosition without
         * its no-op check, so they create an undo block even when the flag already has that value.
         */
        public void setShowDetail(boolean show) throws CellException {
            getLock();

            try {
                if (getPivotRange().isRangeInvalid()) {
                    throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);
                }
                UndoBlock undo = UndoBlock.create(getPivotRange(), getPivotRange().getBook());
                getItem().setShowDetail(show);
                undo.update();
                undo.finish();
            } finally {
                releaseLock();
            }
        }

        public void setVisibility(boolean b) throws CellException {
            getLock();

            try {
                if (getPivotRange().isRangeInvalid()) {
                    throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);
                }
                UndoBlock undo = UndoBlock.create(getPivotRange(), getPivotRange().getBook());
                getItem().setVisibility(b);
                undo.update();
                undo.finish();
            } finally {
                releaseLock();
            }
        }
    }

    /**
     * API.setName calls this before setName, so it can refuse a name before the item changes.
     */
    void checkName(TextBuffer name) throws DuplicateNameException;

    TextBuffer getName();

    boolean isCalculated();

    boolean isHit();

    boolean isNullItem();

    boolean isShowingDetail();

    boolean isSummary();

    boolean isVisible();

    String getFormula(LocaleInfo context);

    CollationSpec getGroup();

    int getPosition();

    TextBuffer getSourceName();

    void setFormula(String text, LocaleInfo format) throws PivotFormulaException, DuplicateNameException, CellException;

    void setName(TextBuffer name) throws CellException;

    void setHit();

    void clearHit();

    void setPosition(int position) throws IndexException, PivotFormulaException, ItemMoveException, CellException;

    void setShowDetail(boolean show);

    void setVisibility(boolean visible);

    PivotFieldItem getItemAPI();
}
