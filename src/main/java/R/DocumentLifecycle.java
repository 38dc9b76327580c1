package R;

/**
 * Visits the formulas of a document.
 * 
 */
interface DocumentLifecycle
{
    /**
     * Visit all formulas.
     * 
     */
    public void visitAllFormulas( boolean force, boolean wantDF, boolean wantDirty, short mode ) throws InterruptedException;
}
