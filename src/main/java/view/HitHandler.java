package view;

import R.Sheet;
import R.SheetController;
import pivot.PivotEvent;

import ui.DragTool;

/**
 * A mouse tool of a sheet that claims the cell under the pointer: the controller gives it the
 * cell (hitAt) and the tool's hit() says whether it takes the mouse there.
 */
public abstract class HitHandler extends DragTool
{
	/** The cell under the pointer, with the pointer's place in it as a fraction (getRowEx 5.25: a quarter down row 5). */
	public static final class HitCell
	{
		private int m_row, m_col;
		private double m_rowEx, m_colEx;

		public int getRow()
		{
			return m_row;
		}

		public int getCol()
		{
			return m_col;
		}

		public double getRowEx()
		{
			return m_rowEx;
		}

		public double getColEx()
		{
			return m_colEx;
		}
	}

	protected final SheetController m_controller;
	protected final HitCell hitCell = new HitCell();
	private boolean m_bHitCell;
	/** What the last action of the tool was about. */
	protected ContextKind contextKind;

	protected HitHandler(SheetController owner, short nCursor, boolean bAutoScroll)
	{
		super(owner, nCursor, bAutoScroll);
		m_controller = owner;
	}

	/** Gives the tool the cell under the pointer and asks hit(). */
	public boolean hitAt(int row, int col, double rowEx, double colEx)
	{
		// The cell stays set after hitAt returns; only the flag says whether a hit is running.
		hitCell.m_row = row;
		hitCell.m_col = col;
		hitCell.m_rowEx = rowEx;
		hitCell.m_colEx = colEx;
		m_bHitCell = true;
		try
		{
			return hit();
		}
		finally
		{
			// Cleared even when hit throws, so hasHitCell is true only inside hit().
			m_bHitCell = false;
		}
	}

	public boolean hasHitCell()
	{
		return m_bHitCell;
	}

	@Override
	public boolean wantDblClk()
	{
		// Cell tools take double clicks, unlike the base DragTool.
		return true;
	}

	/** Does action on the pivot range at the hit cell; false when none is there. */
	protected boolean performAction(PivotEvent.Action action)
	{
		Sheet sheet = m_controller.getSheet();
		// Walks the ranges from the last down, so when ranges overlap at the cell the last one
		// gets the action, and only it.
		for (int i = sheet.getPivotRangeCount(); --i >= 0;)
			if (sheet.getPivotRangeImpl(i).getBounds().contains(hitCell.getRow(), hitCell.getCol()))
				return new PivotEvent(sheet.getPivotRangeImpl(i), action, hitCell.getRow(), hitCell.getCol()).dispatch();
		return false;
	}
}
