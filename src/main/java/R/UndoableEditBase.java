package R;

import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * An undoable edit of a book: made before the edit, it saves what an edit may change (sheetEdit);
 * once the edit is made (end) it keeps only what the edit changed, which undo puts back as it
 * was and redo as the edit left it. An edit of grouped sheets changes several.
 */
public abstract class UndoableEditBase extends AbstractUndoableEdit {
	private static final long serialVersionUID = 1L;

	protected final transient EditListener listener;
	protected final String label;
	protected final transient Workbook book;
	protected final transient Sheet sheet;
	/** What the book was before the edit; after end, the parts the edit changed as they were. */
	protected transient Object sheetEdit;
	/** The parts the edit changed, as it left them. */
	private transient Map<Object, Object> m_done;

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
		// A null label shows as an empty name.
		return label != null ? label : "";
	}

	/** The edit is made: keeps what it changed. */
	@SuppressWarnings("unchecked")
	void end() {
		// sheetEdit must hold the Map saved before the edit. changes[0] is the state before the
		// edit, changes[1] the state after it.
		Map<Object, Object>[] changes = SheetCells.changes((Map<Object, Object>) sheetEdit);
		sheetEdit = changes[0];
		m_done = changes[1];
	}

	@Override
	public void undo() {
		// super.undo throws when the edit cannot be undone, so nothing is restored in that case.
		super.undo();
		put(true);
		listener.editDone(getEditCode(true));
	}

	@Override
	public void redo() {
		super.redo();
		put(false);
		listener.editDone(getEditCode(false));
	}

	@SuppressWarnings("unchecked")
	private void put(boolean undo) {
		// Restoring runs under the book's lock, which is released even when restore throws.
		book.getLock();
		try {
			SheetCells.restore(undo ? (Map<Object, Object>) sheetEdit : m_done);
		} finally {
			book.releaseLock();
		}
	}
}
