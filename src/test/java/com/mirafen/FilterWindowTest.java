/*
 * Drives the sheet window's filter controls through Swing. One test clicks the dropdown in a
 * filtered heading and works the value dialog; the other opens each column's filter menu and
 * clicks its items in turn. Model changes and reads run through WindowTests.onEdt, events and
 * clicks through SwingUtilities.invokeAndWait, and each test disposes its window at the end.
 */
package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import R.Area;
import R.SheetPainter;
import R.Workbook2;
import filter.FilterDialog;

/**
 * A click on the dropdown button of a filter's heading opens its value list; unticking a value
 * and OK hide that value's rows. Runs under Xvfb.
 */
class FilterWindowTest
{
	/**
	 * Searches the component tree depth first for the first button whose text equals text, and
	 * returns null if none matches.
	 */
	private static AbstractButton button(Container c, String text)
	{
		for (Component child : c.getComponents())
		{
			if (child instanceof AbstractButton && text.equals(((AbstractButton)child).getText()))
				return (AbstractButton)child;
			AbstractButton b = child instanceof Container ? button((Container)child, text) : null;
			if (b != null)
				return b;
		}
		return null;
	}

	@Test
	void headingButtonOpensTheValueListAndOkHidesRows() throws Exception
	{
		View view = WindowTests.start();
		Workbook2 m = view.getBookModel();
		Rectangle cell = WindowTests.onEdt(() -> {
			String[] div = { "Division", "East", "North", "East", "West" };
			for (int r = 0; r < div.length; r++)
				m.setEntry(r, 0, div[r]);
			m.sheetImpl().getDataFilter().setRange(new Area(0, 0, 4, 0));
			view.repaint();
			SheetPainter painter = new SheetPainter(view.getSheetView());
			painter.hit(0, 0, new int[2]);
			Rectangle rc = new Rectangle();
			// A1's screen rectangle, from which the click point is taken.
			painter.getCellRect(0, 0, rc);
			return rc;
		});
		// A point 6 pixels in from A1's bottom-right corner, where the click must hit the
		// heading's dropdown.
		int x = cell.x + cell.width - 6, y = cell.y + cell.height - 6;
		SwingUtilities.invokeAndWait(() -> {
			view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
			view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
		});
		FilterDialog[] dialog = new FilterDialog[1];
		// All windows are checked every 50 ms, up to 100 times (about 5 seconds), until a showing
		// FilterDialog is found.
		for (int i = 0; i < 100 && dialog[0] == null; i++)
		{
			Thread.sleep(50);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof FilterDialog && w.isShowing())
						dialog[0] = (FilterDialog)w;
			});
		}
		assertNotNull(dialog[0]);
		SwingUtilities.invokeAndWait(() -> {
			button(dialog[0], "North").doClick();
			button(dialog[0], "OK").doClick();
		});
		// Of rows 0 to 4, only row 2, where North sits, is hidden.
		assertEquals("2", WindowTests.onEdt(() -> {
			StringBuilder hidden = new StringBuilder();
			for (int r = 0; r <= 4; r++)
				if (m.isRowHidden(r))
					hidden.append(r);
			return hidden.toString();
		}));
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(view).dispose());
	}

	// the rows of 1..4 that are hidden, and the texts of column A
	private static String rows(Workbook2 m) throws Exception
	{
		return WindowTests.onEdt(() -> {
			StringBuilder out = new StringBuilder();
			for (int r = 1; r <= 4; r++)
				out.append(m.isRowHidden(r) ? r + "" : "");
			for (int r = 1; r <= 4; r++)
				out.append(" ").append(m.getText(r, 0));
			return out.toString();
		});
	}

	@Test
	void theFilterMenuOfAColumnFiltersShowsAllAndSorts() throws Exception
	{
		View view = WindowTests.start();
		Workbook2 m = view.getBookModel();
		String[][] cells = { { "Division", "Expenses" }, { "West", "5000" }, { "North", "6000" }, { "East", "12000" }, { "West", "5000" } };
		FilterMenu[] menus = WindowTests.onEdt(() -> {
			for (int r = 0; r < cells.length; r++)
				for (int c = 0; c < 2; c++)
					m.setEntry(r, c, cells[r][c]);
			m.sheetImpl().getDataFilter().setRange(new Area(0, 0, 4, 1));
			return new FilterMenu[] { new FilterMenu(view, m.getAutoFilter().getColumnFilter(0)),
				new FilterMenu(view, m.getAutoFilter().getColumnFilter(1)) };
		});
		// Each entry gives the column, the menu item's text and the expected rows() result. The
		// entries run in order, each from the state the previous one left, so after Sort column A
		// reads East North West West.
		String[][] clicks = { { "0", "Filter selected...", "124 West North East West" }, { "0", "All", " West North East West" },
			{ "0", "Sort", " East North West West" }, { "1", "Filter selected...", "12 East North West West" },
			{ "1", "Filter numbers...", " East North West West" } };
		for (String[] click : clicks)
		{
			SwingUtilities.invokeAndWait(() -> {
				menus[Integer.parseInt(click[0])].showPopupMenu(20, 20);
				// The open popup is the first element of the menu selection path. Its item is
				// found by text and clicked, and then the path is cleared to close the popup.
				Container popup = (Container)MenuSelectionManager.defaultManager().getSelectedPath()[0];
				button(popup, click[1]).doClick();
				MenuSelectionManager.defaultManager().clearSelectedPath();
			});
			// The item text is the failure message, naming the click that went wrong.
			assertEquals(click[2], rows(m), click[1]);
		}
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(view).dispose());
	}
}
