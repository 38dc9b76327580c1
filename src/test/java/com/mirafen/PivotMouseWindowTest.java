package com.mirafen;

import static com.mirafen.WindowTests.at;
import static com.mirafen.WindowTests.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import pivot.*;
import R.Sheet;
import R.SheetPainter;

/**
 * In the start's window a person works a pivot table with the mouse (java.awt.Robot under Xvfb):
 * a click on a field button selects the field, a drag moves it to another area, a double click on
 * a value shows its records on a new sheet.
 */
class PivotMouseWindowTest
{
	private View m_view;
	private Robot m_robot;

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
		Rectangle r = ControlsWindowTest.bounds(m_view, box);
		Point on = onEdt(m_view::getLocationOnScreen);
		WindowTests.click(m_robot, new Point(on.x + r.x + r.width / 2, on.y + r.y + r.height / 2), 2);
		// The double click went to the shape, so no detail sheet was added.
		assertEquals(1, s.getBook().getSheetCount());
		// The shape is removed so that the later clicks reach the cells.
		onEdt(() -> { m_view.getBookModel().removeObject(box); return null; });
		// Kind's button dragged onto East: Kind goes to the rows
		WindowTests.drag(m_robot, at(m_view, SheetPainter.HIT_CELL, 0, 6), at(m_view, SheetPainter.HIT_CELL, 2, 5));
		assertEquals(Orientation.EArea.eRow, pr.findField("Kind").getFieldAPI().getOrientation());
		assertEquals("Kind", s.getFormattedText(0, 6));
		// a double click on East, A (13 at H2) shows its two records on a new sheet, not the editor
		WindowTests.click(m_robot, at(m_view, SheetPainter.HIT_CELL, 1, 7), 2);
		Sheet detail = onEdt(() -> m_view.getSheetView().getSheet());
		assertEquals(2, s.getBook().getSheetCount());
		assertEquals("Amount", detail.getFormattedText(0, 2));
		assertEquals(10, detail.getNumber(1, 2, false));
		assertEquals(3, detail.getNumber(2, 2, false));
		// Exactly two records are copied; the row below them is empty.
		assertEquals("", detail.getFormattedText(3, 0));
		// Going back to the source sheet first makes the next double click land on the table.
		onEdt(() -> { m_view.getBookModel().setSheet(s.getSheetNumber()); pr.setDrillDownEnabled(false); return null; });
		WindowTests.click(m_robot, at(m_view, SheetPainter.HIT_CELL, 1, 7), 2);
		assertEquals(2, s.getBook().getSheetCount(), "no detail sheet while drill-down is off");
		m_robot.mouseMove(0, 0);
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(m_view).dispose());
	}
}
