package R;

import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * An undoable edit of a sheet: it keeps the cells of all the book's sheets as they were before
 * (sheetEdit), as an edit of grouped sheets changes several; undo puts them back and keeps the
 * edited ones for redo.
 */
public abstract class UndoableEditBase extends AbstractUndoableEdit {
	private static final long serialVersionUID = 1L;

	protected final transient EditListener listener;
	protected final String label;
	protected final transient Workbook book;
	protected final transient Sheet sheet;
	/** The cells that undo (or redo) puts back. */
	protected transient Object sheetEdit;

	protected UndoableEditBase(EditListener listener, String label) {
		this.listener = listener;
		this.label = label;
		this.book = listener.getBook();
		this.sheet = listener.getSheet();
	}

	/** The code told to the listener after an undo (forUndo) or a redo. */
	protected abstract short getEditCode(boolean forUndo);

	@Override
	public String getPresentationName() {
		return label != null ? label : "";
	}

	@Override
	public void undo() {
		super.undo();
		swap();
		listener.editDone(getEditCode(true));
	}

	@Override
	public void redo() {
		super.redo();
		swap();
		listener.editDone(getEditCode(false));
	}

	@SuppressWarnings("unchecked")
	private void swap() {
		book.getLock();
		try {
			Object now = SheetCells.save(book);
			SheetCells.restore((Map<Sheet, Map<Long, EntryMover>>) sheetEdit);
			sheetEdit = now;
		} finally {
			book.releaseLock();
		}
	}
}
