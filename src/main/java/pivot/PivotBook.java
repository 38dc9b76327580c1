/*
 * Keeps a workbook's pivot caches and routes pivot-table events for it. The caches sit in a shared
 * array that takes part in the shared-object copy protocol: sharedNewInstance creates the target
 * book, then sharedCopy and setDstCopy carry the caches across. The same array is used for
 * compaction and formula visits. Pivot ranges are not stored here but found by asking each sheet
 * of the workbook. Decision listeners can veto renames, oversize tables and value overwrites, and
 * a veto comes back as a false return. Error listeners receive an error type through one reusable
 * event, and change listeners hear of range changes after an optional column auto-fit.
 */
package pivot;

import R.CopyContext;
import book.ID;
import book.RangeBounds;
import R.Sheet;
import R.Workbook;

import text.collation.ChangeListener;
import text.collation.ChangeListenerList;
import text.collation.CheckedListenerList;
import text.collation.ListenerList;
import text.collation.ObjectList;
import text.collation.Registrant;
import text.collation.SharedArray;
import text.collation.SharedArrays;
import text.collation.SharedContainer;
import text.collation.SharedObject;
import text.collation.SharedRegistrant;
import text.collation.TextBuffer;
import text.collation.VetoException;

import com.mirafen.CellException;

import java.util.EventListener;
import java.util.EventObject;

/**
 * The PivotBook class is a pivot book implementor.
 */
public class PivotBook extends SharedContainer implements validation.Validator {

    /**
     * Each event object chooses which DecisionListener callback to call, so this list stays the
     * same for every kind of decision event. A VetoException thrown by the event passes out of
     * notifyAll to the notify methods below.
     */
    private static class VetoableListenerList extends CheckedListenerList {
        protected void notifyListener(EventListener client, EventObject obj) throws VetoException {
            ((VetoableEvent)obj).dispatch((DecisionListener)client);
        }
    }

    /**
     * The default dispatch does nothing. Each subclass overrides it to call one callback and throw
     * DecisionVetoException when that callback answers false.
     */
    private static abstract class VetoableEvent extends EventObject {
        protected VetoableEvent(PivotBook source) {
            super(source);
        }

        protected void dispatch(DecisionListener client) throws VetoException {
        }
    }

    private static class RenameEvent extends VetoableEvent {
        final String oldName;
        final String newName;

        /**
         * A false answer from any listener vetoes the rename and ends the notification with an
         * exception.
         */
        protected void dispatch(DecisionListener client) throws VetoException {
            if (!client.onPageItemRename(oldName, newName))
                throw new DecisionVetoException();
        }

        RenameEvent(PivotBook pb, String oldName, String newName) {
            super(pb);
            this.oldName = oldName;
            this.newName = newName;
        }
    }

    /**
     * Scratch list that validate empties and refills on every call.
     */
    private final ObjectList pivotRanges;
    private final ErrorListenerList errorListeners = new ErrorListenerList();
    private final VetoableListenerList vetoListeners = new VetoableListenerList();
    /**
     * Field initializers run in declaration order, so getAPI() is called here during construction.
     * Because api has no initializer of its own, the API instance created at this point is the one
     * that is kept.
     */
    private final ChangeListenerList changeListeners = new ChangeListenerList(getAPI());
    private final SharedArray caches;
    private final Workbook workbook;
 
    /**
     * The error type is parked on the list for the length of one notification, because the shared
     * errorEvent carries no type of its own. Its notify reads the type back from here.
     */
    public static class ErrorListenerList extends ListenerList {
        protected void notifyListener(EventListener client, EventObject obj) {
            ((ErrorEvent)obj).notify((ErrorListener)client);
        }
        private ErrorListener.EType errorType;
        /**
         * The type must be set before notifyAll, since every listener reads it from the field
         * while being notified.
         */
        private void notifyWithType(EventObject obj, ErrorListener.EType errorType) throws CellException {
            this.errorType = errorType;
            notifyAll(obj);
        }
    }

    protected static abstract class ErrorEvent extends EventObject {
        protected abstract void notify(ErrorListener client);
        ErrorEvent(PivotBookAPI source) {
            super(source);
        }
    }

    /**
     * Caches and the pivot range list start empty. The workbook is kept for sheet lookups and for
     * creating new caches.
     */
    public PivotBook(Workbook workbook) {
        super();
        this.workbook = workbook;
        caches = new SharedArray(PivotCache.class);
        pivotRanges = new ObjectList(PivotRange.class);
    }

    /**
     * Methods used to deep copy pivot books
     *
     * @param copyContext The context of the copy
     */
    public SharedObject sharedNewInstance(text.collation.CopyContext copyContext) {
        Workbook dstBook;
        // For an undo or a copy between books, the new pivot book belongs to the context's
        // destination book; otherwise it belongs to this book's workbook. Only the workbook is set
        // here, and caches are filled later by sharedCopy.
        if (copyContext.isUndo() || ((CopyContext)copyContext).isCopyBetweenBooks())
            dstBook = ((CopyContext)copyContext).getDstBook();
        else
            dstBook = getBook();
        return new PivotBook(dstBook);
    }

    /**
     * Copies the pivot book.
     *
     * @param registrant The source pivot book to be copied
     * @param copyContext The CopyContext that contains information about
     *      the copying operation.
     */
    public void sharedCopy(Registrant registrant, text.collation.CopyContext copyContext) {
        PivotBook src = (PivotBook)registrant;
        // The source's caches are copied into this book's array under the same context first, and
        // then the base container copies its own part.
        caches.copy(src.caches, copyContext);
        
        super.sharedCopy(registrant, copyContext);
    }

    protected void setDstCopy(SharedRegistrant registrant, text.collation.CopyContext copyContext, boolean ifNecessary) {
        PivotBook srcPB = (PivotBook)registrant;
        // A null source passes null as the source array. The ifNecessary flag is not used.
        SharedArrays.setDstCopy(caches, srcPB != null ? srcPB.caches : null, copyContext);
    }

    public void clear() {
        super.clear();
        caches.clear();
    }

    protected void dispose() {
        // Both calls work on the container and cache state: the container is cleared and the cache
        // array disposed.
        super.clear();
        caches.dispose();
    }

    protected void updateCaches() {
        // Cache slots can be null and are skipped.
        for (int i = 0; i < getCacheCount(); i++)
            if (getCacheImpl(i) != null)
                getCacheImpl(i).update();
    }
    /**
     * Returns the book the pivot book belongs to.
     *
     * @return   The workbook containing the pivot tables.
     */
    protected Workbook getBook() {
        return workbook;
    }

    public int getCacheCount() {
        return caches.getSize();
    }

    public PivotCache getCacheImpl(int index) {
        return (PivotCache)caches.getObject(index);
    }

    public void addCache(PivotCache cache) {
        caches.add(cache);
    }

    public PivotCache addCache() {
        // The new cache belongs to this workbook. The new-index mapping is reset to identity so
        // the added slot maps to itself.
        PivotCache cache = new PivotCache(workbook);
        addCache(cache);
        resetIndexes();
        return cache;
    }

    public void clearCache(PivotCache cache) {
        caches.clear(caches.find(cache));
    }
    
    public PivotCache makeCopy(PivotBook dstPBImpl, PivotCache cacheImpl) {
        PivotCache cacheCopy;
        // If the cache already belongs to this book's workbook, the same object is returned and
        // nothing is copied.
        if (cacheImpl.getBook() == getBook())
            cacheCopy = cacheImpl;
        else {
            // Otherwise a copy context is built from the two workbooks. The destination book is
            // pointed at this book before the cache array makes the copy.
            CopyContext cc = new CopyContext(getBook(), cacheImpl.getBook());
            dstPBImpl.setDstCopy(this, cc);
            cacheCopy = (PivotCache)caches.makeCopy(cacheImpl, cc);
        }
        return cacheCopy;
    }

    /**
     * Visits the formulas of all pivot caches.
     */
    public void visitAllFormulas(boolean desendIntoExpressions, boolean descendIntoNameDefinitions,
      boolean descendIntoUnresolvedTokens, boolean descendIntoDisabledFormulas, short locationFilter)
      throws InterruptedException {
        // Walks the caches from last to first, skipping null slots, and passes the same flags to
        // each one.
        for (int i = caches.getSize(); --i >= 0;) {
            PivotCache pcache = (PivotCache)caches.getObject(i);
            if (pcache != null) {
                pcache.visitAllFormulas(desendIntoExpressions,
                  descendIntoNameDefinitions,
                  descendIntoUnresolvedTokens,
                  descendIntoDisabledFormulas,
                  locationFilter);
            }
        }
    }

    public void resetIndexes() {
        caches.setNewIndexToIdentity();
    }

    public void prepareForCompact() {
        caches.prepareNewIndex(0);
    }

    /**
     * Caches flagged unused are discarded first, and then the array itself is compacted.
     */
    public void compact() {
        for (int i = caches.getSize(); --i >= 0;) 
            if (caches.getObject(i) != null && ((PivotCache)caches.getObject(i)).isUnusedIndexFlag()) {
                ((PivotCache)caches.getObject(i)).discard();
            }
        caches.compact(0);
    }

    /**
     * The order matters. First the new index is prepared, then each cache in use is marked used,
     * then compact discards the caches whose flag reads unused, and finally the indexes are reset
     * to identity.
     */
    protected void compactUsedCaches() {
        prepareForCompact();
        for (int i = caches.getSize(); --i >= 0;) 
            if (caches.getObject(i) != null && ((PivotCache)caches.getObject(i)).isInUse())
                ((PivotCache)caches.getObject(i)).setUsedIndexFlag();
        compact();
        resetIndexes();
    }

    public PivotRange getPivotRange(ID pivotRangeTableID) {
        // Sheets are searched from last to first, and the first match wins. Returns null when no
        // sheet has the ID.
        for (int i = workbook.getSheetCount(); --i >= 0;)
        {
            PivotRange pivotRange = workbook.getSheet(i).getPivotRange(pivotRangeTableID);
            if (pivotRange != null)
                return pivotRange;
        }

        return null;
    }

    public void getPivotRanges(ObjectList pivotRanges) {
        // Appends each sheet's ranges to the caller's list without emptying it first.
        for (int i = workbook.getSheetCount(); --i >= 0;)
            workbook.getSheet(i).getPivotRanges(pivotRanges);
    }

    public void addErrorListener(ErrorListener listener) {
        errorListeners.addListener(listener);
    }

    public void addDecisionListener(DecisionListener listener) {
        vetoListeners.addListener(listener);
    }

    public void addChangeListener(EventListener listener) {
        changeListeners.addListener(listener);
    }

    /**
     * Validates all pivotRanges to ensure they are valid.
     *
     * @throws CellException Thrown if the pivot tables are invalid
     */
    public void validate() throws CellException {
        // collect all pivot ranges of the book
        pivotRanges.clear();
        // The list is emptied first so that ranges left from an earlier call are not validated
        // again.
        getPivotRanges(pivotRanges);
        for (int i = pivotRanges.getSize(); --i >= 0;) {
            ((PivotRange)pivotRanges.getObject(i)).validate();
        }
    }

    /**
     * Returns true unless some decision listener vetoes the rename.
     */
    protected boolean notifyRename(String oldName, String newName) {
        RenameEvent event = new RenameEvent(this, oldName, newName);
        try {
            vetoListeners.notifyAll(event);
            return true;
        }
        catch (VetoException ex) {
            return false;
        }
    }
    
    /**
     * One reusable event is enough here, because it carries no data beyond its source.
     */
    private final VetoableEvent tooLargeEvent = new VetoableEvent(this) {
        protected void dispatch(DecisionListener client) throws VetoException {
            if (!client.onPivotRangeTooLarge())
                throw new DecisionVetoException();
        }
    };
    
    protected boolean notifyPivotRangeTooLarge() {
        try {
            vetoListeners.notifyAll(tooLargeEvent);
            return true;
        }
        catch (VetoException e) {
            return false;
        }
    }
    
    /**
     * Like tooLargeEvent, this event is reused for every notification.
     */
    private final VetoableEvent valueOverwriteEvent = new VetoableEvent(this) {
        protected void dispatch(DecisionListener client) throws VetoException {
            if (!client.onValueOverwrite())
                throw new DecisionVetoException();
        }
    };
    
    protected boolean notifyValueOverwrite() {
        try {
            vetoListeners.notifyAll(valueOverwriteEvent);
            return true;
        }
        catch (VetoException e) {
            return false;
        }
    }
    
    /**
     * These three public entry points only forward to the matching notify methods.
     */
    public boolean onPageItemRename(String oldName, String newName) {
        return notifyRename(oldName, newName);
    }
    
    public boolean onPivotRangeTooLarge()
    {
        return notifyPivotRangeTooLarge();
    }
    
    public boolean onValueOverwrite()
    {
        return notifyValueOverwrite();
    }
    
    /**
     * The error type is taken from the list at notification time; see notifyWithType.
     */
    private final ErrorEvent errorEvent = new ErrorEvent(getAPI()) {
        protected void notify(ErrorListener client) {
            client.onError(errorListeners.errorType);
        }
    };

    /**
     * A CellException raised while notifying is dropped, so the code reporting the error is never
     * interrupted by it.
     */
    public void onError(ErrorListener.EType errorType) {
        try {
            errorListeners.notifyWithType(errorEvent, errorType);
        } catch (CellException ce) {
            // errors while notifying are ignored
        }
    }
    
    public void onChanged(PivotRange source) {
        try {
            // Column widths are fitted before the change listeners are told. A CellException at
            // any step ends the remaining work and is dropped.
            if (source.isAutoFit()) {
                adjustColumnWidths(source);
            }
            changeListeners.changed(source);
        } catch (CellException ce) {
            // errors while notifying are ignored
        }
    }

    /**
     * The affected columns run from the range's first column to the right edge of its table
     * bounds. Auto sizing also covers one column to the left of the first column. All of the work
     * is done while holding the workbook lock, and the lock is released in finally.
     */
    protected void adjustColumnWidths(PivotRange source) {
        RangeBounds sourceBounds = source.getTableRange().getBounds();
        int firstCol = source.getFirstColumn();
        int lastCol = sourceBounds.getCol2();
        Sheet destSheet = source.getSheet();
        getBook().getLock();
        try {
            // Values are brought up to date before the auto row heights and column widths are
            // computed.
            getBook().checkRecalc(true);

            // reset row heights and column widths to their "auto" values
            destSheet.setRowHeightAuto
              (sourceBounds.getRow1(),
               firstCol-1,
               sourceBounds.getRow2(),
               lastCol,
               false);
            destSheet.setColWidthAuto
              (sourceBounds.getRow1(),
               firstCol-1,
               sourceBounds.getRow2(),
               lastCol,
               false);

            // read the column widths into a temporary array
            int[] colWidths = new int[lastCol - firstCol + 1];
            for (int col = firstCol; col <= lastCol; col++)
                colWidths[col-firstCol] = destSheet.getColWidth(col);
            // The range may change the measured widths in place before they are written back.
            source.fitColumnWidths(colWidths);
            // write column widths back, one call per run of equal widths
            for (int i = firstCol, first = firstCol, last = lastCol; i <= last; i++) {
                // Adjacent equal widths are written in one call. For example, columns 3 to 6 with
                // widths 10,10,12,12 give setColWidth(3,4,10) and then setColWidth(5,6,12). The i
                // == last test comes first, so the array is never read past its end.
                if (i == last || colWidths[i-firstCol] != colWidths[i+1-firstCol]) {
                    if (first == i)
                        destSheet.setColWidth(i, i, colWidths[i-firstCol], false);
                    else
                        destSheet.setColWidth(first, i, colWidths[i-firstCol], false);
                    first = i + 1;
                }
            }
        }

        catch (CellException ce) {
            // widths are left as they are
        } finally {
            getBook().releaseLock();
        }
    }

    private transient API api;

    /**
     * Created on first use and then reused, so every caller gets the same facade.
     */
    public PivotBookAPI getAPI() {
        if (api == null)
            api = new API();
        return api;
    }

    /**
     * Thin facade whose methods pass listener registration back to the enclosing book.
     */
    protected class API implements PivotBookAPI {

        protected final PivotBook getPivotBook() {
            return PivotBook.this;
        }


        /**
         * Adds a listener interest in being notified of errors
         *
         * @param listener The listener to be notified of errors
         */
        public void addErrorListener(ErrorListener listener) {
            getPivotBook().addErrorListener(listener);
        }

        /**
         * Adds a listener interest in being vetoed about key situations
         *
         * @param listener The objects interested in being vetoed
         */
        public void addDecisionListener(DecisionListener listener) {
            getPivotBook().addDecisionListener(listener);
        }

        /**
         * Adds a listener interested in being notified of changes
         */
        public void addChangeListener(ChangeListener listener) {
            getPivotBook().addChangeListener(listener);
        }
    }

    /** The pivot range of the book named so (case ignored), or null. */
    public PivotRange getPivotRangeImpl(TextBuffer name) {
        // Unlike getPivotRange, this method searches the sheets from first to last.
        for (int i = 0; i < workbook.getSheetCount(); i++) {
            PivotRange pr = workbook.getSheet(i).getPivotRangeImpl(name);
            if (pr != null)
                return pr;
        }
        return null;
    }

    /** A name no pivot range of the book has: base (PivotTable when null) and a number. */
    public TextBuffer getPivotRangeDefaultName(TextBuffer base) {
        // The name is produced by the first sheet, so the workbook must have at least one sheet.
        return workbook.getSheet(0).getPivotRangeDefaultName(base);
    }

    public PivotCache getRWPivotCache(int cacheIndex) {
        return getCacheImpl(cacheIndex);
    }

    /**
     * The cache is only flagged here. It is discarded at the next compact.
     */
    public void remove(PivotCache pdcache) {
        pdcache.setUnusedIndexFlag();
    }
}
