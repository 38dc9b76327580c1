package pivot;

import java.util.EventObject;

import com.mirafen.CellException;

/**
 * An action of the mouse on a cell of a pivot range.
 */
public class PivotEvent extends EventObject
{
	public enum Action
	{
		/** A double click: a value cell shows its detail records on a new sheet. */
		eActionDblClick
	}

	private final Action m_action;
	private final int m_row, m_col;

	public PivotEvent(PivotRange range, Action action, int row, int col)
	{
		// The range is the event source, which getPivotRange casts back.
		super(range);
		m_action = action;
		m_row = row;
		m_col = col;
	}

	public PivotRange getPivotRange()
	{
		return (PivotRange) getSource();
	}

	public Action getAction()
	{
		return m_action;
	}

	/** Does the action; false when the cell has no detail or the range refuses it. */
	public boolean dispatch()
	{
		try
		{
			// A cell with no detail gives null, which counts as not handled.
			return getPivotRange().showDetail(m_row, m_col) != null;
		}
		catch (CellException e)
		{
			// no sheet could be added: the click is not taken and the book stays as it is
			return false;
		}
	}
}
