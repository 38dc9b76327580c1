package R;

/**
 * The alignment part of a cell format. Comes with the formatting issue.
 */
public class CellAlignment {
	public void setWordWrap(boolean wrap) {
		throw new UnsupportedOperationException("not joined yet");
	}
}
