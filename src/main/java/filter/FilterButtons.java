package filter;

import com.mirafen.View;

import R.Area;
import R.SheetPainter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * The dropdown buttons that a view shows in the heading cells of its sheet's autofilter; a click
 * on one opens the value list of that column (FilterDialog). A column with a condition shows its
 * arrow in blue.
 */
public class FilterButtons extends MouseAdapter
{
	private final View m_view;
	/**
	 * The sheet column whose button was pressed, -1 when no press is pending.
	 */
	private int m_nPressedCol = -1;

	public FilterButtons(View view)
	{
		m_view = view;
		view.addMouseListener(this);
	}

	private AutoFilter filter()
	{
		return m_view.getSheetView().getSheet().getAutoFilter();
	}

	/** The bounds of the button in the heading cell of the sheet's column col; false when it is not shown. */
	private static boolean getButton(SheetPainter painter, Area range, int col, Rectangle rc)
	{
		if (!painter.getCellRect(range.getRow1(), col, rc))
			return false;
		// A square of at most 17 pixels, in the bottom right corner of the heading cell.
		int size = Math.min(rc.height, 17);
		rc.setBounds(rc.x + rc.width - size, rc.y + rc.height - size, size, size);
		return true;
	}

	private SheetPainter painter()
	{
		SheetPainter painter = new SheetPainter(m_view.getSheetView());
		painter.hit(0, 0, new int[2]);
		return painter;
	}

	/** The sheet column whose button is at x, y; -1 when none is. */
	public int hitColumn(int x, int y)
	{
		AutoFilter filter = filter();
		if (filter == null)
			return -1;
		SheetPainter painter = painter();
		Rectangle rc = new Rectangle();
		Area range = filter.getRange();
		for (int col = range.getCol1(); col <= range.getCol2(); col++)
			if (getButton(painter, range, col, rc) && rc.contains(x, y))
				return col;
		return -1;
	}

	/** Paints the buttons over the painted sheet. */
	public void paint(Graphics g)
	{
		AutoFilter filter = filter();
		if (filter == null)
			return;
		SheetPainter painter = painter();
		Rectangle b = new Rectangle();
		Area range = filter.getRange();
		for (int col = range.getCol1(); col <= range.getCol2(); col++)
		{
			if (!getButton(painter, range, col, b))
				continue;
			g.setColor(SystemColor.control);
			g.fillRect(b.x, b.y, b.width, b.height);
			g.setColor(Color.GRAY);
			g.drawRect(b.x, b.y, b.width - 1, b.height - 1);
			// Range columns beyond getColumnCount count as having no condition.
			boolean set = col - range.getCol1() < filter.getColumnCount() && filter.getCondition(col - range.getCol1()) != null;
			g.setColor(set ? Color.BLUE : Color.BLACK);
			int cx = b.x + b.width / 2, cy = b.y + b.height / 2 - 1;
			for (int i = 0; i < 4; i++)
				g.drawLine(cx - 3 + i, cy + i, cx + 3 - i, cy + i);
		}
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		// Only the left button counts. Any other press cancels a pending one.
		m_nPressedCol = SwingUtilities.isLeftMouseButton(e) ? hitColumn(e.getX(), e.getY()) : -1;
	}

	/** A release on the button that was pressed opens the column's list once the view has taken the click. */
	@Override
	public void mouseReleased(MouseEvent e)
	{
		int col = m_nPressedCol;
		// Cleared first, so a later release without a new press opens nothing.
		m_nPressedCol = -1;
		if (col >= 0 && col == hitColumn(e.getX(), e.getY()))
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					showDialog(col);
				}
			});
	}

	/** Opens the value list of the sheet's column col of the filter; its OK filters the rows. */
	public void showDialog(int col)
	{
		AutoFilter filter = filter();
		// col is a sheet column. The filter is given its place within the range.
		if (filter == null || col < filter.getRange().getCol1() || col > filter.getRange().getCol2())
			return;
		new FilterDialog(m_view, filter.getColumnFilter(col - filter.getRange().getCol1())).showDialog();
	}
}
