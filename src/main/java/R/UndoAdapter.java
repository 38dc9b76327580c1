package R;

import javax.swing.undo.UndoManager;

/**
 * The undo history of a view's edits: undo and redo step through it.
 */
public class UndoAdapter extends UndoManager {
	private static final long serialVersionUID = 1L;

	public void clearUndoableEdits() {
		discardAllEdits();
	}
}
