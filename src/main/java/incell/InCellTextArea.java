package incell;

import app.graphics.EditorState;
import app.graphics.RichTextRuns;

import editing.TextComponentBridge;

/**
 * The text area that edits a cell in place, over the cell; also named edit.MFTextArea and
 * editor.InCellTextArea by its callers. It keeps in step with the edit bar's component.
 */
public interface InCellTextArea extends TextComponentBridge
{
	/** The Swing component that the area edits in. */
	Object getNativeTextArea();

	void setWantsMouseEvents(boolean enable);

	/** Shares the text of the other component, so that typing in either shows in both. */
	void addSync(TextComponentBridge other);

	/** Shows the edit's text, font and alignment. */
	void set(EditorState state);

	/** Puts the area's text and runs into the edit's state. */
	void get(EditorState state);

	/**
	 * The formatting runs of the text, as get puts them into the edit's state.
	 */
	RichTextRuns getRuns();
}
