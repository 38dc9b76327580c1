package incell;

import app.graphics.EditorState;

import app.swing.StyledCellEditor;

import editing.TextComponentBridge;

import ui.RightClickHandler;
import ui.ViewAdapter;

/**
 * The in-cell text area of the Swing window: a styled cell editor that takes and gives back a
 * cell edit's state.
 */
public class StyledInCellArea extends StyledCellEditor implements InCellTextArea
{
	public static final long serialVersionUID = 1L;

	public StyledInCellArea(ViewAdapter host, RightClickHandler rch, int bkcolor)
	{
		super(host, rch, bkcolor);
	}

	@Override
	public Object getNativeTextArea()
	{
		// The area is itself the Swing component.
		return this;
	}

	@Override
	public void addSync(TextComponentBridge other)
	{
		// Sharing is done by the bridge's own syncTo.
		syncTo(other);
	}

	@Override
	public void set(EditorState state)
	{
		// Only text, font and horizontal alignment are taken from the state; runs are not.
		setTxt(state.getText(), state.getFont());
		setHorzAlign(state.getHorizontalAlignment());
	}

	@Override
	public void get(EditorState state)
	{
		state.setText(getTxt());
		// Both text and runs go back into the state.
		state.setRuns(getRuns());
	}
}
