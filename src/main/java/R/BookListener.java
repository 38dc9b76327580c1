package R;

import com.mirafen.CellException;
import com.mirafen.CellModifyEvent;
import com.mirafen.GRObject;

import app.graphics.ColorPalette;
import graphics.TextLayout;
import text.collation.TextBuffer;

/**
 * Receives notifications about changes in a book.
 * 
 * <p>
 * {@link Adapter} gives an implementation that does nothing.
 * 
 */
public interface BookListener extends RecordSource
{	
    /**
     * Called when the book has been initialized.
     * 
     */
    public void bookInited();
    
    /**
     * Called to update the listener.
     * 
     * @param force
     * 
     */
    public void bookUpdate(boolean force) throws InterruptedException;
    
    /**
     * Create a new <code>ColorPalette</code>. 
     * 
     */
    public ColorPalette createPalette();
    
    /**
     * Create a new <code>TextLayout</code>.
     * 
     */
    public TextLayout createTextLayout();
    
    /**
     * End the clipboard transaction.
     * 
     */
    public void endClipboard();
    
    /**
     * Called when recalculation ends.
     * 
     * @param rangesMoved
     * 
     */
    public void endRecalc(boolean rangesMoved);
    
    /**
     * Called when cells have been modified.
	 * 
	 */
    public void modified(int top, int left, int bottom, int right, 
    	int row, int col, int nType, int nFonts);

    /**
     * Called when cells have been modified.
	 * 
	 */
    public void modified(int row, int column);

    /**
     * Show the error to the user.
     * 
	 * @param text
	 * 
	 */
    public void showError(String text);
    
    /**
     * Notification that an object has changed.
     * 
     * @param grobject
     * 
     */
    public void objectValueChanged( GRObject grobject );
	
	/**
	 * Called before recalc starts.
	 * 
	 */
	public void startRecalc();
	
	/**
	 * Called before a rectangular region of cells is modified.
	 * 
	 */
	public boolean richStartModified(CellModifyEvent.ModifyAction eType, int sheet, int top, int left, int bottom, int right, 
		int sheet1, int top1, int left1, int bottom1, int right1);
	
	/**
	 * Called after a rectangular region of cells is modified.
	 * 
	 */
	public void richEndModified(CellModifyEvent.ModifyAction eType, int sheet, int top, int left, int bottom, int right, 
		int sheet1, int top1, int left1, int bottom1, int right1);
	
	/**
	 * Called when a cell fails validation.
	 * 
	 * @param row
	 * @param col
	 * @param msg
	 * 
	 * @return the resulting message code; the adapter returns msg unchanged
	 * 
	 */
	public short validationFailed(Sheet sheet, int row, int col, short msg, TextBuffer message, TextBuffer charsTyped);
	
	/**
	 * Sets automatic column widths for a range.
	 * 
	 * @param top
	 * @param left
	 * @param bottom
	 * @param right
	 * 
	 * @throws CellException
	 * 
	 */
	boolean setColumnWidthAuto(Sheet sheet, int top, int left, int bottom, int right, boolean auto) throws CellException;
	
	/**
	 * Sets automatic row heights for a range.
	 * 
	 * @param top
	 * @param left
	 * @param bottom
	 * @param right
	 * 
	 * @throws CellException
	 * 
	 */
	boolean setRowHeightAuto(Sheet sheet, int top, int left, int bottom, int right, boolean auto) throws CellException;
	
	/**
	 * Sets automatic column widths for a selection.
	 * 
	 * @param range
	 * 
	 * @throws CellException
	 * 
	 */
	void setColumnWidthAuto(Sheet sheet, SheetSelection range) throws CellException;
	
	
	/**
	 * Get the book model.
	 */
	Object getBookModel();
	
	/**
	 * Trivial interface implementation.
	 * 
	 */
	public static class Adapter implements BookListener
	{
		/**
		 * Every adapter method does nothing or returns a fixed value: null, false, or the message
		 * it was given. A subclass overrides only the notifications it uses.
		 */
		public void bookInited()
		{
		}
		
	    /**
	     * Ignores force and never throws InterruptedException.
	     */
	    public void bookUpdate(boolean force) throws InterruptedException
	    {
	    }
	    
	    /**
	     * Returns null, so code using a plain adapter gets no palette and must not dereference the
	     * result.
	     */
	    public ColorPalette createPalette()
	    {
	    	return null;
	    }
	    
	    /**
	     * Returns null, like createPalette.
	     */
	    public TextLayout createTextLayout()
	    {
	    	return null;
	    }

		public void endClipboard()
		{
		}

		public void endRecalc(boolean rangesMoved) 
		{
		}

	    public void modified(int top, int left, int bottom, int right, 
        	int row, int col, int nType, int nFonts)
        {
        }
	    
	    public void modified(int row, int column)
        {
        }
	    	
	    public void showError(String message)
	    {
	    }
	    
	    public void objectValueChanged(GRObject grobject)
	    {
	    }
	    
		public void startRecalc()
		{
		}	

		/**
		 * Always false, whatever the action or the two ranges.
		 */
		public boolean richStartModified(CellModifyEvent.ModifyAction eType, int sheet, int top, int left, int bottom, int right, 
			int sheet1, int top1, int left1, int bottom1, int right1)
		{
			return false;
		}
		
		public void richEndModified(CellModifyEvent.ModifyAction eType, int sheet, int top, int left, int bottom, int right, 
			int sheet1, int top1, int left1, int bottom1, int right1)
		{
		}
		
		/**
		 * Passes msg through unchanged and ignores the sheet, the cell and both text buffers.
		 */
		public short validationFailed(Sheet sheet, int row, int col, short msg, TextBuffer message, TextBuffer charsTyped)
		{
			return msg;
		}
		/**
		 * Reports false and leaves the widths as they are; the range is neither checked nor used.
		 */
		public boolean setColumnWidthAuto(Sheet sheet, int top, int left, int bottom, int right, boolean auto) throws CellException
		{
			return false;
		}
		
		/**
		 * Reports false and leaves the heights as they are, like the column variant.
		 */
		public boolean setRowHeightAuto(Sheet sheet, int top, int left, int bottom, int right, boolean auto) throws CellException
		{
			return false;
		}
		
		/**
		 * Does nothing for a selection, unlike the range overload, which at least returns a
		 * result.
		 */
		public void setColumnWidthAuto(Sheet sheet, SheetSelection range) throws CellException
		{			
		}
		
		/**
		 * There is no model here, so callers get null.
		 */
		public Object getBookModel()
		{
			return null;
		}
	}
}
