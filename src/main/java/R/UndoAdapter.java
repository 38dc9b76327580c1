package R;

/**
 * The undo history of a view's edits. Comes with the undo issue.
 */
public class UndoAdapter {
	public void clearUndoableEdits() {
		throw new UnsupportedOperationException("not joined yet");
	}
}
