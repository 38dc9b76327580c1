package editing;

/**
 * A text component that edits a cell (the edit bar's or the in-cell one) as the sheet sees it:
 * its text, the selection in it, and the listeners told of its changes.
 */
public interface TextComponentBridge
{
	/**
	 * The platform component that the bridge stands for.
	 */
	Object getNativeTextComponent();

	/**
	 * Keeps this component's text in step with other.
	 */
	void syncTo(TextComponentBridge other);

	String getText();

	void setCheckedText(String text);

	char charAt(int pos);

	void select(int start, int end);

	boolean isShowing();

	void requestFocus();

	void addListener(TextChangeListener l);

	void removeListener(TextChangeListener l);

	void removeAllListeners();
}
