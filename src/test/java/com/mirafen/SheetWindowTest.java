/*
 * Drives the started window with java.awt.Robot and checks the model through onEdt, which runs
 * each read or change on the event thread. Before each test the window is opened and the test
 * waits for the view to take the keyboard focus, because every key press goes to the focus owner.
 * After each test the window is disposed. The tests cover sheet tabs, the moving, editing and
 * deleting keys with undo and redo, how the model's view settings show in the window, and
 * selecting text inside a cell edit.
 */
package com.mirafen;

import static com.mirafen.WindowTests.at;
import static com.mirafen.WindowTests.key;
import static com.mirafen.WindowTests.onEdt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import R.SheetPainter;
import R.Workbook2;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The start's window with the mouse and keys (java.awt.Robot under Xvfb): sheet tabs, the keys
 * that move and clear, and the view settings of the model.
 */
class SheetWindowTest
{
	private View m_view;
	private Workbook2 m_model;
	private Robot m_robot;

	@BeforeEach
	void open() throws Exception
	{
		m_view = WindowTests.start();
		m_model = m_view.getBookModel();
		m_robot = new Robot();
		// A 15 ms pause after each robot event gives the window time to handle one event before
		// the next arrives.
		m_robot.setAutoDelay(15);
		m_robot.waitForIdle();
		// Waits at most 100 × 20 ms, two seconds, and stops early once the view owns the focus.
		for (int i = 0; i < 100 && !onEdt(m_view::isFocusOwner); i++)
			Thread.sleep(20);
	}

	@AfterEach
	void close() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(m_view).dispose());
	}

	private String active() throws Exception
	{
		// Gives the state as "sheet:row,col" with zero-based numbers, so "0:0,1" means B1 on the
		// first sheet.
		return onEdt(() -> m_model.getSheet() + ":" + m_model.getActiveRow() + "," + m_model.getActiveCol());
	}

	@Test
	void clickingATabMakesItsSheetActive() throws Exception
	{
		onEdt(() -> { m_model.setNumSheets(3); return null; });
		// at returns the screen point of a hit area, here the tab of the third sheet.
		WindowTests.click(m_robot, at(m_view, SheetPainter.HIT_TAB, 0, 2), 1);
		assertEquals(2, (int)onEdt(m_model::getSheet));
		WindowTests.click(m_robot, at(m_view, SheetPainter.HIT_TAB, 0, 1), 1);
		assertEquals(1, (int)onEdt(m_model::getSheet));
		// the active sheet's tab comes into view; Ctrl+PageDown and Ctrl+PageUp go to the next and previous sheet
		onEdt(() -> { m_model.setNumSheets(40); m_model.setSheet(30); return null; });
		// Paints once so that the tab positions are laid out before at looks for the tab.
		WindowTests.paint(m_view);
		assertTrue(at(m_view, SheetPainter.HIT_TAB, 0, 30) != null, "the tab of the active sheet shows");
		// Two steps forward and one step back go from sheet 30 to 32 and then to 31.
		key(m_robot, KeyEvent.VK_CONTROL, KeyEvent.VK_PAGE_DOWN);
		key(m_robot, KeyEvent.VK_CONTROL, KeyEvent.VK_PAGE_DOWN);
		key(m_robot, KeyEvent.VK_CONTROL, KeyEvent.VK_PAGE_UP);
		assertEquals(31, (int)onEdt(m_model::getSheet));
		// a new name shows on the tab at once
		Rectangle strip = onEdt(() -> new Rectangle(m_view.getLocationOnScreen().x, m_view.getLocationOnScreen().y + m_view.getHeight() - 22, m_view.getWidth(), 22));
		int black = WindowTests.count(m_robot.createScreenCapture(strip), 0);
		// "A" is shorter than the earlier name, so it leaves fewer black pixels in the strip.
		onEdt(() -> { m_model.setSheetName(31, "A"); return null; });
		// Waits for the repaint to finish before the second capture.
		m_robot.waitForIdle();
		assertTrue(WindowTests.count(m_robot.createScreenCapture(strip), 0) < black, "the shorter name shows");
	}

	@Test
	void tabPageHomeAndDeleteKeys() throws Exception
	{
		assertTrue(onEdt(m_view::isFocusOwner), "the sheet has the focus at the start");
		// Typing x starts an edit of A1, and Tab stores the edit and moves to B1.
		key(m_robot, KeyEvent.VK_X);
		key(m_robot, KeyEvent.VK_TAB);
		assertEquals("x", onEdt(() -> m_model.getEntry(0, 0)), "Tab stores the edit");
		assertEquals("0:0,1", active());
		key(m_robot, KeyEvent.VK_TAB);
		key(m_robot, KeyEvent.VK_SHIFT, KeyEvent.VK_TAB);
		assertEquals("0:0,1", active());
		// page is one past the last visible row, and Page Down should make that row both the
		// active row and the top row.
		int page = onEdt(() -> new SheetPainter(m_view.getSheetView()).getLastVisible()[0] + 1);
		key(m_robot, KeyEvent.VK_PAGE_DOWN);
		assertEquals("0:" + page + ",1", active());
		assertEquals(page, (int)onEdt(m_model::getTopRow), "the view scrolls by a screen");
		key(m_robot, KeyEvent.VK_PAGE_UP);
		assertEquals("0:0,1", active());
		key(m_robot, KeyEvent.VK_DOWN);
		// Down moves to B2, and Home goes back to column A of the same row, which is A2.
		key(m_robot, KeyEvent.VK_HOME);
		assertEquals("0:1,0", active());
		key(m_robot, KeyEvent.VK_RIGHT);
		key(m_robot, KeyEvent.VK_CONTROL, KeyEvent.VK_HOME);
		assertEquals("0:0,0", active());
		// in an edit Home and End move the caret and Delete removes the character after it
		key(m_robot, KeyEvent.VK_F2);
		key(m_robot, KeyEvent.VK_HOME);
		key(m_robot, KeyEvent.VK_Y);
		key(m_robot, KeyEvent.VK_END);
		key(m_robot, KeyEvent.VK_Z);
		key(m_robot, KeyEvent.VK_HOME);
		key(m_robot, KeyEvent.VK_DELETE);
		assertEquals("xz", onEdt(m_view.getEditBar()::getText));
		assertEquals("0:0,0", active());
		// Escape drops the edit, so A1 keeps "x". A1:A2 is then selected, so that Delete clears a
		// text cell and a number cell together.
		key(m_robot, KeyEvent.VK_ESCAPE);
		onEdt(() -> { m_model.setNumber(1, 0, 5); m_model.setSelection(0, 0, 1, 0); return null; });
		key(m_robot, KeyEvent.VK_DELETE);
		assertEquals("", onEdt(() -> m_model.getEntry(0, 0) + m_model.getEntry(1, 0)), "Delete clears the cells");
		GRObject shape = onEdt(() -> m_model.addObject(GRObject.eRectangle, 1, 1, 3, 3));
		onEdt(() -> { m_model.setSelection(shape); return null; });
		key(m_robot, KeyEvent.VK_DELETE);
		assertEquals(null, onEdt(m_model::getFirstObject), "Delete removes the selected shape");
		key(m_robot, KeyEvent.VK_CONTROL, KeyEvent.VK_Z);
		// The shape that Ctrl+Z brings back must have the same shape implementation, not a copy.
		assertEquals(shape.getShapeImpl(), onEdt(() -> m_model.getFirstObject().getShapeImpl()), "Ctrl+Z puts it back");
		key(m_robot, KeyEvent.VK_CONTROL, KeyEvent.VK_Y);
		assertEquals(null, onEdt(m_model::getFirstObject), "Ctrl+Y removes it again");
		Point bar = onEdt(() -> m_view.getEditBar().getLocationOnScreen());
		// Clicks 100 pixels into the edit bar so that the next keys go to the bar and not to the
		// sheet.
		WindowTests.click(m_robot, new Point(bar.x + 100, bar.y + 5), 1);
		key(m_robot, KeyEvent.VK_Y);
		key(m_robot, KeyEvent.VK_TAB);
		assertEquals("y", onEdt(() -> m_model.getEntry(0, 0)), "Tab in the edit bar stores the edit");
		assertEquals("0:0,1", active());
	}

	/** The pixels of the component as it paints itself now. */
	private static int[] pixels(Component c) throws Exception
	{
		BufferedImage img = WindowTests.paint(c);
		// Returns the pixels row by row, so that two snapshots can be compared with Arrays.equals.
		return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
	}

	/** Changes a setting of the model; the view and the edit bar look different after it. */
	private void changes(String what, Callable<?> setting) throws Exception
	{
		// Takes both snapshots before the change. The assertion passes if either one differs,
		// because some settings show only in the edit bar.
		int[] view = pixels(m_view), bar = pixels(m_view.getEditBar());
		onEdt(setting);
		assertTrue(!Arrays.equals(view, pixels(m_view)) || !Arrays.equals(bar, pixels(m_view.getEditBar())), what);
	}

	@Test
	void viewSettingsTakeEffectInTheWindow() throws Exception
	{
		// Gives each setting something to show: a formula in A1, a zero in A2 and a selection of
		// C3:E5.
		onEdt(() -> { m_model.setEntry(0, 0, "=1+2"); m_model.setNumber(1, 0, 0); m_model.setSelection(2, 2, 4, 4); return null; });
		changes("ShowFormulas", () -> { m_model.setShowFormulas(true); return null; });
		changes("ShowZeroValues", () -> { m_model.setShowZeroValues(false); return null; });
		changes("ShowTypeMarkers", () -> { m_model.setShowTypeMarkers(true); return null; });
		changes("ShowSelections", () -> { m_model.setShowSelections((short)0); return null; });
		changes("ShowEditBarCellRef", () -> { m_model.setShowEditBarCellRef(false); return null; });
		// Keeps the view's position with the edit bar shown, so it can be compared after the bar
		// comes back.
		int top = onEdt(m_view::getY);
		onEdt(() -> { m_model.setShowEditBar(false); m_model.setShowHScrollBar((short)0); m_model.setShowVScrollBar((short)0); return null; });
		pixels(m_view);
		assertTrue(!onEdt(() -> m_view.getEditBar().isVisible() || m_view.getScrollBar(true).isVisible() || m_view.getScrollBar(false).isVisible()),
			"the edit bar and the scroll bars go");
		assertEquals(0, (int)onEdt(m_view::getY), "the view takes the edit bar's place at once");
		onEdt(() -> { m_model.setShowEditBar(true); return null; });
		pixels(m_view);
		assertEquals(top, (int)onEdt(m_view::getY));
		// With C3:E5 selected, the fill handle is at the corner cell E5, row 4 and column 4.
		assertTrue(at(m_view, SheetPainter.HIT_FILL, 4, 4) != null);
		onEdt(() -> { m_model.setAllowAutoFill(false); m_model.setAllowArrows(false); m_model.setAllowSelections(false); return null; });
		assertEquals(null, at(m_view, SheetPainter.HIT_FILL, 4, 4), "no fill handle without AllowAutoFill");
		key(m_robot, KeyEvent.VK_DOWN);
		assertEquals("0:2,2", active(), "the arrows do not move");
		// Drags from B2 to D3. Only the pressed cell B2 ends up selected.
		WindowTests.drag(m_robot, at(m_view, SheetPainter.HIT_CELL, 1, 1), at(m_view, SheetPainter.HIT_CELL, 3, 2));
		assertEquals("B2", onEdt(m_model::getSelection), "a drag selects no range");
		onEdt(() -> { m_model.setAllowFormulas(false); return null; });
		// The typed =1 goes to B2, the active cell after the drag. Enter brings up a message box,
		// which has to be closed before the check that B2 stays empty.
		key(m_robot, KeyEvent.VK_EQUALS);
		key(m_robot, KeyEvent.VK_1);
		key(m_robot, KeyEvent.VK_ENTER);
		WindowTests.closeMessageBox();
		assertEquals("", onEdt(() -> m_model.getEntry(1, 1)));
	}

	@Test
	void aSelectionEndingOnAHiddenRowEndsAtTheShownRowBefore() throws Exception
	{
		// Selects B2:C5 while row 5, index 4, is hidden, so the handle is expected at row index 3.
		onEdt(() -> { m_model.setRowHidden(4, true); m_model.setSelection(1, 1, 4, 2); return null; });
		assertTrue(at(m_view, SheetPainter.HIT_FILL, 3, 2) != null, "the outline and its fill handle end at C4");
	}

	@Test
	void showActiveCellScrollsDownAndRight() throws Exception
	{
		int[] last = onEdt(() -> {
			m_model.setActiveCell(60, 40);
			// Asks for row 60 and column 40 to be brought into view. The check accepts any scroll
			// that leaves the cell between the top-left cell and the last visible one.
			m_model.showActiveCell();
			return new SheetPainter(m_view.getSheetView()).getLastVisible();
		});
		assertTrue(onEdt(m_model::getTopRow) <= 60 && last[0] >= 60 && onEdt(m_model::getLeftCol) <= 40 && last[1] >= 40, "the cell shows");
	}

	@Test
	void setTextSelectionSelectsInTheEdit() throws Exception
	{
		key(m_robot, KeyEvent.VK_A);
		key(m_robot, KeyEvent.VK_B);
		key(m_robot, KeyEvent.VK_C);
		// Typing abc starts an edit of the active cell. The in-cell editor is the view's JTextPane
		// child, and selecting from 1 to 3 covers the characters "bc".
		JTextPane area = onEdt(() -> {
			m_model.setTextSelection(1, 3);
			for (Component c : m_view.getComponents())
				if (c instanceof JTextPane)
					return (JTextPane)c;
			return null;
		});
		assertEquals("bc", onEdt(area::getSelectedText));
		// typing replaces the selected characters, Backspace deletes them
		key(m_robot, KeyEvent.VK_Y);
		assertEquals("ay", onEdt(m_view.getEditBar()::getText));
		onEdt(() -> { m_model.setTextSelection(0, 1); return null; });
		key(m_robot, KeyEvent.VK_BACK_SPACE);
		assertEquals("y", onEdt(m_view.getEditBar()::getText));
	}
}
