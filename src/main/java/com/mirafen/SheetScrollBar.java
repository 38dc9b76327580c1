package com.mirafen;

import R.RangeRef2;
import R.SheetPainter;
import R.SheetView;

import java.awt.Adjustable;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollBar;

/**
 * A scroll bar of a sheet view: it moves the top row (vertical) or the left column of the
 * scrolling pane. Its range reaches past the shown part so that the sheet can be scrolled on.
 */
public class SheetScrollBar extends JScrollBar
{
	public static final long serialVersionUID = 1L;

	private final transient SheetView m_view;
	/**
	 * Set while refresh moves the bar, so the listener does not write that same position back to
	 * the view.
	 */
	private transient boolean m_bRefreshing;

	public SheetScrollBar(SheetView view, int orientation)
	{
		super(orientation);
		m_view = view;
		addAdjustmentListener(new AdjustmentListener()
		{
			public void adjustmentValueChanged(AdjustmentEvent e)
			{
				if (m_bRefreshing)
					return;
				// The view's lock is held over the move and the invalidate, and released even if
				// either throws.
				m_view.getLock();
				try
				{
					if (getOrientation() == Adjustable.VERTICAL)
						m_view.setTopRow(e.getValue());
					else
						m_view.setLeftCol(e.getValue());
					m_view.invalidate();
				}
				finally
				{
					m_view.releaseLock();
				}
			}
		});
	}

	/** Follows the view's scroll position and the number of rows or columns it shows. */
	public void refresh()
	{
		boolean bVertical = getOrientation() == Adjustable.VERTICAL;
		setVisible((bVertical ? m_view.getSheetViewInfo().getShowVScrollbar() : m_view.getSheetViewInfo().getShowHScrollbar()) != 0);
		int first = bVertical ? m_view.getTopRow() : m_view.getLeftCol();
		int[] last = new SheetPainter(m_view).getLastVisible();
		// At least 1, so the extent and the block increment never drop to zero.
		int shown = Math.max((bVertical ? last[0] : last[1]) - first + 1, 1);
		// Room for two screens past the first shown row or column, at least 100, but never past
		// one beyond the last row or column. Example: top row 10 with 30 rows shown gives 10 + 60
		// = 70, raised to 100.
		int max = Math.min(Math.max(first + 2 * shown, 100), (bVertical ? RangeRef2.MAX_ROW : RangeRef2.MAX_COL) + 1);
		m_bRefreshing = true;
		try
		{
			setValues(first, shown, 0, max);
			setBlockIncrement(shown);
		}
		finally
		{
			m_bRefreshing = false;
		}
	}
}
