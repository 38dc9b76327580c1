package com.mirafen;

import static com.mirafen.WindowTests.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import pivot.*;
import R.Sheet;

/**
 * In the start's window a person works a pivot table with the mouse (java.awt.Robot under Xvfb):
 * a click on a field button selects the field, a drag moves it to another area, a double click on
 * a value shows its records on a new sheet.
 */
class PivotMouseWindowTest
{
	private View m_view;
	private Robot m_robot;

	// the screen point in the middle of the cell
	private Point at(int row, int col) throws Exception
	{
		return onEdt(() -> {
			Rectangle rc = new Rectangle();
			m_view.getSheetView().getPainter(0).getCellRect(row, col, rc);
			Point p = m_view.getLocationOnScreen();
			return new Point(p.x + rc.x + rc.width / 2, p.y + rc.y + rc.height / 2);
		});
	}

	@Test
	void clickSelectsDragMovesDoubleClickShowsRecords() throws Exception
	{
		m_view = WindowTests.start();
		m_robot = new Robot();
		m_robot.setAutoDelay(15);
		// Region down, Kind across, sum of Amount at F1: Kind's button G1, Region's F2
		PivotRange pr = onEdt(() -> {
			Sheet s = m_view.getBookModel().sheetImpl();
			String[][] rows = { { "Region", "Kind", "Amount" }, { "East", "A", "10" }, { "West", "B", "4" },
				{ "East", "B", "6" }, { "West", "A", "25" }, { "East", "A", "3" } };
			PivotRange t = PivotRangeTest.table(s, rows, "Kind", "Region");
			m_view.repaint();
			return t;
		});
		Sheet s = pr.getSheet();
		// a double click on a shape over the values is the shape's: no detail sheet
		GRObject box = onEdt(() -> m_view.getBookModel().addObject(GRObject.eRectangle, 400, 30, 470, 70));
		Point b = onEdt(() -> {
			Rectangle r = new Rectangle();
			m_view.objectPosToPixels(400, 30, 470, 70, r);
			return new Point(m_view.getLocationOnScreen().x + r.x + r.width / 2, m_view.getLocationOnScreen().y + r.y + r.height / 2);
		});
		WindowTests.click(m_robot, b, 2);
		assertEquals(1, s.getBook().getSheetCount());
		onEdt(() -> { m_view.getBookModel().removeObject(box); return null; });
		// Kind's button dragged onto East: Kind goes to the rows
		Point from = at(0, 6), to = at(2, 5);
		m_robot.mouseMove(from.x, from.y);
		m_robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		for (int i = 1; i <= 10; i++)
			m_robot.mouseMove(from.x + (to.x - from.x) * i / 10, from.y + (to.y - from.y) * i / 10);
		m_robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		m_robot.waitForIdle();
		Thread.sleep(100);
		assertEquals(Orientation.EArea.eRow, pr.findField("Kind").getFieldAPI().getOrientation());
		assertEquals("Kind", s.getFormattedText(0, 6));
		// a double click on East, A (13 at H2) shows its two records on a new sheet, not the editor
		WindowTests.click(m_robot, at(1, 7), 2);
		Sheet detail = onEdt(() -> m_view.getSheetView().getSheet());
		assertEquals(2, s.getBook().getSheetCount());
		assertEquals("Amount", detail.getFormattedText(0, 2));
		assertEquals(10, detail.getNumber(1, 2, false));
		assertEquals(3, detail.getNumber(2, 2, false));
		assertEquals("", detail.getFormattedText(3, 0));
		onEdt(() -> { m_view.getBookModel().setSheet(s.getSheetNumber()); pr.setDrillDownEnabled(false); return null; });
		WindowTests.click(m_robot, at(1, 7), 2);
		assertEquals(2, s.getBook().getSheetCount(), "no detail sheet while drill-down is off");
		m_robot.mouseMove(0, 0);
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(m_view).dispose());
	}
}
