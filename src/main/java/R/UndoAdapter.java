package R;

import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * The undo history of a view's edits: undo and redo step through it.
 */
public class UndoAdapter extends UndoManager {
	private static final long serialVersionUID = 1L;

	public void clearUndoableEdits() {
		discardAllEdits();
	}

	/** An edit of the book comes in once it is made, and keeps only what it changed. */
	@Override
	public synchronized boolean addEdit(UndoableEdit edit) {
		// The edit is ended before it enters the history, so an undo restores only what it
		// changed.
		if (edit instanceof UndoableEditBase)
			((UndoableEditBase) edit).end();
		return super.addEdit(edit);
	}
}
