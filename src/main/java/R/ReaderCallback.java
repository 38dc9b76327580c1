package R;

/**
 * What a reader tells while it opens a document; enabled when someone listens to the document's
 * optional strings.
 */
public interface ReaderCallback {
	/**
	 * True only while someone listens to the document's optional strings.
	 */
	boolean isEnabled();
}
