package R;

/**
 * Remembers the cells last cut, so that a paste can move them. Comes with the clipboard issue.
 */
public class CutTracker {
	public void markCut(SheetView view) {
		throw new UnsupportedOperationException("not joined yet");
	}
}
