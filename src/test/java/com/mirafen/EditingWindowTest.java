/*
 * Drives a real window with java.awt.Robot. Each test opens the window through WindowTests.start
 * and clicks cell (0,0), then presses keys and moves the mouse to screen points that
 * WindowTests.at finds by hit-testing a cell, header, edge, fill handle or dropdown button. Setup
 * and reads of the model run on the event dispatch thread through onEdt. The asserts compare
 * stored entries, the edit bar, the in-cell editor, cursors and the selection text built by areas.
 * Message boxes the sheet raises are closed with WindowTests.closeMessageBox before a test goes
 * on, and each window is disposed after its test.
 */
package com.mirafen;

import static com.mirafen.WindowTests.at;
import static com.mirafen.WindowTests.inCellArea;
import static com.mirafen.WindowTests.key;
import static com.mirafen.WindowTests.onEdt;
import static com.mirafen.WindowTests.openList;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import R.RangeRef2;
import R.Selection;
import R.SelectionRequest;
import R.Sheet;
import R.SheetEditListener;
import R.SheetPainter;
import R.SheetView;
import R.Workbook2;
import incell.InCellTextArea;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.DataValidationConstraint;
import org.apache.poi.ss.usermodel.DataValidationHelper;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import text.collation.TextBuffer;

/**
 * A person works the start's window with the mouse and keys (java.awt.Robot under Xvfb): typing
 * into cells, selecting, scrolling, cursors and the refusal on a protected sheet.
 */
class EditingWindowTest
{
	/**
	 * open sets the view and the robot fresh before each test.
	 */
	private View m_view;
	private Robot m_robot;

	@BeforeEach
	void open() throws Exception
	{
		m_view = WindowTests.start();
		m_robot = new Robot();
		// Fifteen milliseconds are put between the robot's events. The first click gives every
		// test the same starting cell, (0,0).
		m_robot.setAutoDelay(15);
		click(0, 0);
	}

	@AfterEach
	void close() throws Exception
	{
		// Disposing on the event thread closes the window this test opened, so the next test
		// starts with a new one.
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(m_view).dispose());
	}

	private void move(Point p)
	{
		m_robot.mouseMove(p.x, p.y);
	}

	private void click(int row, int col) throws Exception
	{
		// A single click at the screen point found for the cell's hit area.
		WindowTests.click(m_robot, at(m_view, SheetPainter.HIT_CELL, row, col), 1);
	}

	/**
	 * Sends each character as a key press: '=' has its own code, capitals go with Shift, and other
	 * characters are passed upper-cased. This works because KeyEvent's codes for letters and
	 * digits equal the upper-case characters, so 'b' is sent as VK_B.
	 */
	private void type(String text)
	{
		for (char ch : text.toCharArray())
		{
			if (ch == '=')
				key(m_robot, KeyEvent.VK_EQUALS);
			else if (Character.isUpperCase(ch))
				key(m_robot, KeyEvent.VK_SHIFT, ch);
			else
				key(m_robot, Character.toUpperCase(ch));
		}
	}

	private Sheet sheet()
	{
		return m_view.getSheetView().getSheet();
	}

	/**
	 * Reads the raw entry on the event thread; an empty cell reads "".
	 */
	private String entry(int row, int col) throws Exception
	{
		return onEdt(() -> sheet().getEntry(row, col));
	}

	/**
	 * Builds "activeRow,activeCol:" followed by one " r1,c1-r2,c2" per area, all zero-based. A
	 * drag from B2 to C4 with B2 active gives "1,1: 1,1-3,2".
	 */
	private String areas() throws Exception
	{
		return onEdt(() -> {
			Selection sel = m_view.getSheetView().getSelection();
			StringBuilder sb = new StringBuilder(sel.getActiveRow() + "," + sel.getActiveCol() + ":");
			for (int i = 0; i < sel.getAreaCount(); i++)
			{
				RangeRef2 a = sel.getAreaConst(i);
				sb.append(' ').append(a.getRow1()).append(',').append(a.getCol1()).append('-').append(a.getRow2()).append(',').append(a.getCol2());
			}
			return sb.toString();
		});
	}

	@Test
	void typeEnterEscapeF2DoubleClickAndFormula() throws Exception
	{
		click(1, 1);
		type("Ab1");
		assertEquals("", entry(1, 1), "nothing is stored while editing");
		assertEquals("Ab1", onEdt(() -> m_view.getEditBar().getText()), "the edit bar shows it");
		key(m_robot, KeyEvent.VK_ENTER);
		assertEquals("Ab1", entry(1, 1));
		assertEquals(2, (int)onEdt(() -> m_view.getSheetView().getActiveRow()), "Enter moves down");
		type("x");
		key(m_robot, KeyEvent.VK_ESCAPE);
		assertEquals("", entry(2, 1), "Escape cancels");
		click(1, 1);
		key(m_robot, KeyEvent.VK_F2);
		type("c");
		key(m_robot, KeyEvent.VK_ENTER);
		assertEquals("Ab1c", entry(1, 1), "F2 edits in place");
		key(m_robot, KeyEvent.VK_UP);
		key(m_robot, KeyEvent.VK_F2);
		// F2 puts the caret at the end of "Ab1c". Two Lefts put it after "Ab", x makes "Abx1c",
		// two Backspaces take out x and b, and y gives "Ay1c" with the caret at 2.
		key(m_robot, KeyEvent.VK_LEFT);
		key(m_robot, KeyEvent.VK_LEFT);
		type("x");
		key(m_robot, KeyEvent.VK_BACK_SPACE);
		key(m_robot, KeyEvent.VK_BACK_SPACE);
		type("y");
		Component area = inCellArea(m_view);
		assertEquals(2, (int)onEdt(() -> ((JTextPane)area).getCaretPosition()), "the caret shows where typing goes");
		key(m_robot, KeyEvent.VK_ENTER);
		assertEquals("Ay1c", entry(1, 1), "in edit mode the arrows move the caret");
		key(m_robot, KeyEvent.VK_UP);
		key(m_robot, KeyEvent.VK_F2);
		key(m_robot, KeyEvent.VK_LEFT);
		type("xy");
		key(m_robot, KeyEvent.VK_ENTER);
		assertEquals("Ay1xyc", entry(1, 1), "typing just before the last character goes where the caret is");
		// Shift with an arrow selects the characters that typing replaces
		key(m_robot, KeyEvent.VK_UP);
		key(m_robot, KeyEvent.VK_F2);
		key(m_robot, KeyEvent.VK_SHIFT, KeyEvent.VK_LEFT);
		key(m_robot, KeyEvent.VK_SHIFT, KeyEvent.VK_LEFT);
		// The two Shift-Lefts select "yc", so z replaces them, giving "Ay1xz".
		type("z");
		key(m_robot, KeyEvent.VK_ENTER);
		assertEquals("Ay1xz", entry(1, 1));
		Thread.sleep(600);
		WindowTests.click(m_robot, at(m_view, SheetPainter.HIT_CELL, 1, 1), 2);
		assertTrue(inCellArea(m_view) != null, "a double click edits in place");
		key(m_robot, KeyEvent.VK_ESCAPE);
		click(4, 0);
		type("=B2");
		key(m_robot, KeyEvent.VK_ENTER);
		assertTrue(onEdt(() -> sheet().getEntry(4, 0).startsWith("=") && sheet().getCell(4, 0).isFormula()),
			"stored as a formula: " + entry(4, 0));
		click(5, 0);
		// A click in the edit bar starts the edit there instead of in the cell.
		Point bar = onEdt(() -> m_view.getEditBar().getLocationOnScreen());
		WindowTests.click(m_robot, new Point(bar.x + 5, bar.y + 5), 1);
		type("bar");
		key(m_robot, KeyEvent.VK_ENTER);
		assertEquals("bar", entry(5, 0), "typed in the edit bar");
		onEdt(() -> { m_view.getSheetView().getSheetViewInfo().setEnterMovesDown(false); return null; });
		click(6, 0);
		type("q");
		key(m_robot, KeyEvent.VK_ENTER);
		assertEquals("q", entry(6, 0));
		assertEquals(6, (int)onEdt(() -> m_view.getSheetView().getActiveRow()), "Enter stays when it does not move down");
	}

	@Test
	void theInCellAreaShowsAndTakesTheEdit() throws Exception
	{
		// The default font is set to Serif so that the in-cell area's font can be checked against
		// it.
		onEdt(() -> { m_view.getBookModel().setDefaultFont("Serif", 400); return null; });
		click(2, 2);
		type("Hi");
		Component area = inCellArea(m_view);
		assertTrue(area != null && area.isShowing(), "the in-cell area is over the cell");
		assertEquals("Serif", onEdt(() -> area.getFont().getFamily()), "the area shows the cell's font");
		assertEquals("Hi", onEdt(() -> ((InCellTextArea)area).getText()));
		int width = onEdt(area::getWidth);
		onEdt(() -> {
			((JTextPane)area).setText("Hey, a longer text");
			return null;
		});
		assertTrue(onEdt(area::getWidth) > width, "the area grows with its text");
		key(m_robot, KeyEvent.VK_ENTER);
		assertEquals("Hey, a longer text", entry(2, 2));
		assertEquals(null, inCellArea(m_view), "the area goes when the edit ends");
	}

	@Test
	void selectWithMouseAndKeys() throws Exception
	{
		WindowTests.drag(m_robot, at(m_view, SheetPainter.HIT_CELL, 1, 1), at(m_view, SheetPainter.HIT_CELL, 3, 2));
		assertEquals("1,1: 1,1-3,2", areas(), "drag");
		m_robot.keyPress(KeyEvent.VK_SHIFT);
		click(4, 3);
		m_robot.keyRelease(KeyEvent.VK_SHIFT);
		assertEquals("1,1: 1,1-4,3", areas(), "shift-click");
		m_robot.keyPress(KeyEvent.VK_CONTROL);
		click(6, 0);
		m_robot.keyRelease(KeyEvent.VK_CONTROL);
		// Ctrl-click keeps the first area and adds a one-cell area at (6,0), which becomes the
		// active cell.
		assertEquals("6,0: 1,1-4,3 6,0-6,0", areas(), "ctrl-click adds an area");
		// Down and Right move the active cell to (7,1) and drop the earlier areas. Shift-Right
		// then stretches the selection to column 2.
		key(m_robot, KeyEvent.VK_DOWN);
		key(m_robot, KeyEvent.VK_RIGHT);
		key(m_robot, KeyEvent.VK_SHIFT, KeyEvent.VK_RIGHT);
		assertEquals("7,1: 7,1-7,2", areas(), "arrows, shift-arrow");
		WindowTests.click(m_robot, at(m_view, SheetPainter.HIT_COL_HEADER, 0, 2), 1);
		// A header selects its whole column or row. 1048575 and 16383 are the last zero-based row
		// and column indexes.
		assertEquals("0,2: 0,2-1048575,2", areas(), "column header");
		WindowTests.click(m_robot, at(m_view, SheetPainter.HIT_ROW_HEADER, 3, 0), 1);
		assertEquals("3,0: 3,0-3,16383", areas(), "row header");
		WindowTests.click(m_robot, at(m_view, SheetPainter.HIT_CORNER, 0, 0), 1);
		assertEquals("0,0: 0,0-1048575,16383", areas(), "all");
	}

	@Test
	void scrollWithWheelAndDragPastTheEdgeFrozenPanesStay() throws Exception
	{
		SheetView sv = m_view.getSheetView();
		// Panes are frozen at the top, and row 0 gets a text that the last check reads back after
		// all the scrolling.
		onEdt(() -> { sv.setFrozen(0, 0, 1, 0, false); sheet().setText(0, 0, "top"); return null; });
		Rectangle bar = onEdt(() -> new Rectangle(m_view.getScrollBar(true).getLocationOnScreen(), m_view.getScrollBar(true).getSize()));
		// The click lands 30 pixels above the bottom of the vertical scroll bar, in its track, and
		// must page the top row past row 5.
		WindowTests.click(m_robot, new Point(bar.x + bar.width / 2, bar.y + bar.height - 30), 1);
		int paged = onEdt(sv::getTopRow);
		assertTrue(paged > 5, "the scroll bar pages down: " + paged);
		move(at(m_view, SheetPainter.HIT_CELL, paged + 2, 1));
		// Two wheel notches over a cell scroll further. waitForIdle lets the events be handled
		// before the top row is read.
		m_robot.mouseWheel(2);
		m_robot.waitForIdle();
		int top = onEdt(sv::getTopRow);
		assertTrue(top > paged, "the wheel scrolls: " + top);
		Point p = at(m_view, SheetPainter.HIT_CELL, top + 1, 1);
		// The drag ends 3 pixels above the view's bottom edge, below the last row shown, and that
		// scrolls the sheet.
		WindowTests.drag(m_robot, p, new Point(p.x, m_view.getLocationOnScreen().y + m_view.getHeight() - 3));
		assertTrue(onEdt(sv::getTopRow) > top, "dragging past the bottom scrolls");
		at(m_view, SheetPainter.HIT_CELL, 0, 1);
		assertEquals("top", onEdt(() -> sheet().getFormattedText(0, 0)));
	}

	@Test
	void aListValidationShowsItsDropdownList() throws Exception
	{
		click(2, 1);
		onEdt(() -> {
			SelectionRequest rule = m_view.getBookModel().CreateDataValidation();
			rule.setType(SelectionRequest.eList);
			rule.setFormula1("\"red,green,blue\"");
			m_view.getBookModel().setDataValidation(rule);
			m_view.getSheetView().invalidate();
			return null;
		});
		// The dropdown button for B3 is hit-tested at column 2, beside the validated cell in
		// column 1.
		Point button = at(m_view, SheetPainter.HIT_DROPDOWN, 2, 2);
		WindowTests.click(m_robot, button, 1);
		Component panel = openList();
		Point cell = at(m_view, SheetPainter.HIT_CELL, 2, 1), top = onEdt(panel::getLocationOnScreen);
		assertTrue(top.y > cell.y && top.y < cell.y + 30, "the list opens under the cell");
		// The list holds three items, so a third of its height is one item. A click at h + h/2
		// hits the middle of the second item, "green".
		int h = onEdt(panel::getHeight) / 3;
		WindowTests.click(m_robot, new Point(top.x + 10, top.y + h + h / 2), 1);
		assertEquals("green", entry(2, 1));
		assertTrue(openList() == null, "a pick closes the list");
		WindowTests.click(m_robot, button, 1);
		assertTrue(openList() != null);
		key(m_robot, KeyEvent.VK_ESCAPE);
		assertTrue(openList() == null, "Escape closes it");
		assertEquals("green", entry(2, 1));
		WindowTests.click(m_robot, button, 1);
		assertTrue(openList() != null, "a click after Escape reopens it");
		key(m_robot, KeyEvent.VK_ESCAPE);
		key(m_robot, KeyEvent.VK_ALT, KeyEvent.VK_DOWN);
		assertTrue(openList() != null, "Alt+Down opens it");
		// One Down from the opened list leads to "blue", the item after the current "green".
		key(m_robot, KeyEvent.VK_DOWN);
		key(m_robot, KeyEvent.VK_ENTER);
		assertEquals("blue", entry(2, 1), "the arrows move the highlight and Enter picks it");
		click(3, 1);
		assertEquals(3, (int)onEdt(() -> m_view.getSheetView().getActiveRow()), "a click after Enter selects");
		key(m_robot, KeyEvent.VK_UP);
		// Up returns to B3, whose list Alt+Down opens again before Tab moves on.
		key(m_robot, KeyEvent.VK_ALT, KeyEvent.VK_DOWN);
		key(m_robot, KeyEvent.VK_TAB);
		assertTrue(openList() == null, "a key that moves on closes it");
	}

	@Test
	void theWheelScrollsALongDropdownList() throws Exception
	{
		click(2, 1);
		onEdt(() -> {
			SelectionRequest rule = m_view.getBookModel().CreateDataValidation();
			rule.setType(SelectionRequest.eList);
			// There are fourteen items, and the panel's parent is a JViewport whose view position
			// the wheel must move below the top.
			rule.setFormula1("\"a,b,c,d,e,f,g,h,i,j,k,l,m,n\"");
			m_view.getBookModel().setDataValidation(rule);
			return null;
		});
		key(m_robot, KeyEvent.VK_ALT, KeyEvent.VK_DOWN);
		Component panel = openList();
		// The mouse goes just inside the list's top-left corner before the wheel turns.
		Point top = onEdt(panel.getParent()::getLocationOnScreen);
		move(new Point(top.x + 5, top.y + 5));
		m_robot.mouseWheel(1);
		m_robot.waitForIdle();
		assertTrue(onEdt(() -> ((JViewport)panel.getParent()).getViewPosition().y) > 0);
	}

	@Test
	void cursorsOverHeadersEdgesAndFillHandle() throws Exception
	{
		click(2, 2);
		// The cursor over a cell is kept so it can be compared with the header's, which must
		// differ.
		Cursor cell = m_view.getCursor();
		move(at(m_view, SheetPainter.HIT_COL_HEADER, 0, 3));
		m_robot.waitForIdle();
		Cursor header = m_view.getCursor();
		move(at(m_view, SheetPainter.HIT_COL_EDGE, 0, 3));
		m_robot.waitForIdle();
		assertEquals(Cursor.E_RESIZE_CURSOR, m_view.getCursor().getType());
		move(at(m_view, SheetPainter.HIT_ROW_EDGE, 3, 0));
		m_robot.waitForIdle();
		assertEquals(Cursor.S_RESIZE_CURSOR, m_view.getCursor().getType());
		move(at(m_view, SheetPainter.HIT_FILL, 2, 2));
		m_robot.waitForIdle();
		assertEquals(Cursor.CROSSHAIR_CURSOR, m_view.getCursor().getType());
		assertNotEquals(cell, header);
		int width = onEdt(() -> sheet().getColWidth(3));
		Point edge = at(m_view, SheetPainter.HIT_COL_EDGE, 0, 3);
		WindowTests.drag(m_robot, edge, new Point(edge.x + 30, edge.y));
		int wider = onEdt(() -> sheet().getColWidth(3));
		// Dragging the edge 30 pixels to the right must raise getColWidth for column 3 by more
		// than 3 * 256.
		assertTrue(wider > width + 256 * 3, "dragging the edge widens the column: " + width + " -> " + wider);
	}

	@Test
	void draggingTheFillHandleFillsTheSeries() throws Exception
	{
		onEdt(() -> {
			Workbook2 m = m_view.getBookModel();
			m.setAutoFillItems(0, "Mon,Tue,Wed,Thu,Fri,Sat,Sun");
			m.setNumber(1, 1, 1);
			m.setNumber(2, 1, 3);
			m.setEntry(1, 2, "Item 1");
			m.setEntry(2, 2, "Item 3");
			m.setEntry(1, 3, "Mon");
			m.setEntry(2, 3, "Wed");
			m.setEntry(1, 4, "Mon");
			m.setEntry(2, 4, "x");
			m.setSelection(1, 1, 2, 4);
			return null;
		});
		// The fill handle of the selection B2:E3, at (2,4), is dragged down to row 4, which fills
		// rows 3 and 4 of each column from its two source cells. For example, 1 and 3 differ by 2,
		// so 5 and 7 follow. Mon and Wed are two apart in the list set by setAutoFillItems, so
		// they give Fri and Sun. Mon beside x gives Tue, then x again.
		WindowTests.drag(m_robot, at(m_view, SheetPainter.HIT_FILL, 2, 4), at(m_view, SheetPainter.HIT_CELL, 4, 4));
		// numbers, counted texts and fill-list items step on by the difference of the two sources; a
		// list item beside a plain text steps once a round
		assertEquals("5,7 Item 5,Item 7 Fri,Sun Tue,x", entry(3, 1) + "," + entry(4, 1) + " " + entry(3, 2) + ","
			+ entry(4, 2) + " " + entry(3, 3) + "," + entry(4, 3) + " " + entry(3, 4) + "," + entry(4, 4));
	}

	@Test
	void ctrlZUndoesAReplaceAllThenTheInsertBeforeIt() throws Exception
	{
		Workbook2 m = m_view.getBookModel();
		onEdt(() -> {
			m.setEntry(0, 0, "cat");
			// The insert at A1 moves "cat" down to row 1, where replace-all turns it into "dog".
			m.insertRange(0, 0, 0, 0, (short) 4);
			return m.replace("cat", "dog", FindReplaceInfo.eReplaceAll, new FindReplaceInfo(m.getBook(), 0, 0, 0, 0, 9, 9));
		});
		// Each Ctrl-Z undoes one step, the replace first and then the insert. Two Ctrl-Y then
		// bring "dog" back at row 1.
		key(m_robot, KeyEvent.VK_CONTROL, KeyEvent.VK_Z);
		assertEquals("cat", entry(1, 0));
		key(m_robot, KeyEvent.VK_CONTROL, KeyEvent.VK_Z);
		assertEquals("cat", entry(0, 0));
		key(m_robot, KeyEvent.VK_CONTROL, KeyEvent.VK_Y);
		key(m_robot, KeyEvent.VK_CONTROL, KeyEvent.VK_Y);
		assertEquals("dog", entry(1, 0));
	}

	@Test
	void typingIntoAProtectedSheetIsRefusedWithAMessageBox() throws Exception
	{
		// With protection on, the first key pressed in B2 raises a message box. Nothing is stored
		// and no in-cell editor is left open.
		onEdt(() -> { sheet().setProtection(true, "", 0); return null; });
		click(1, 1);
		m_robot.keyPress(KeyEvent.VK_A);
		m_robot.keyRelease(KeyEvent.VK_A);
		WindowTests.closeMessageBox();
		assertEquals("", entry(1, 1));
		assertEquals(null, inCellArea(m_view), "the edit is closed");
	}

	@Test
	void aShapeOfAProtectedSheetIsNotDeleted() throws Exception
	{
		Workbook2 m = m_view.getBookModel();
		GRObject shape = onEdt(() -> m.addObject(GRObject.eRectangle, 1, 1, 3, 3));
		// The shape is selected before protection is set, so Delete acts on it and is refused with
		// a message box. Removing it straight through the model throws error code 1.
		onEdt(() -> { m.setSelection(shape); sheet().setProtection(true, "", 0); return null; });
		m_robot.keyPress(KeyEvent.VK_DELETE);
		m_robot.keyRelease(KeyEvent.VK_DELETE);
		WindowTests.closeMessageBox();
		assertEquals(1, assertThrows(CellException.class, () -> m.removeObject(shape)).getErrorCode());
		assertTrue(onEdt(m::getFirstObject) != null, "the shape stays");
	}

	@Test
	void theEditListenerHearsOfEditsAndLinks() throws Exception
	{
		List<String> heard = new ArrayList<>();
		onEdt(() -> {
			// Two sheets give the place link a target. The links sit at B2 and B3 of sheet 0, the
			// cells clicked at the end.
			m_view.getBookModel().setNumSheets(2);
			m_view.getBookModel().addHyperlink(0, 1, 1, 1, 1, "web", 0, "http://example.com/a");
			m_view.getBookModel().addHyperlink(0, 2, 1, 2, 1, "place", 0, "Sheet2!C4");
			m_view.addSheetEditListener(new SheetEditListener() {
				// The listener answers true only for web links; its start and end answers are
				// false.
				public boolean hyperlinkClicked(String dest, int iRow) { heard.add("link " + dest); return dest.startsWith("http"); }
				public boolean startEdit(TextBuffer text, boolean isFormula) { heard.add("start"); return false; }
				public boolean endEdit(TextBuffer text, boolean notify) { heard.add("end " + text); return false; }
				public void cancelEdit() { heard.add("cancel"); }
				public void objectClicked(GRObject o) { }
				public void objectDblClicked(GRObject o) { }
			});
			return null;
		});
		// "=1-" is incomplete, so Enter raises a message box. Once the window has focus again,
		// after at most 100 waits of 20 ms, typing "2" completes the entry to "=1-2".
		type("=1-");
		key(m_robot, KeyEvent.VK_ENTER);
		WindowTests.closeMessageBox();
		for (int i = 0; i < 100 && !SwingUtilities.getWindowAncestor(m_view).isFocused(); i++)
			Thread.sleep(20);
		type("2");
		key(m_robot, KeyEvent.VK_ENTER);
		type("y");
		key(m_robot, KeyEvent.VK_ESCAPE);
		click(1, 1);
		assertEquals("1,1: 1,1-1,1", areas());
		click(2, 1);
		// The heard list holds a single end, carrying the finished "=1-2", then one start and
		// cancel for the escaped "y", then each link with its destination.
		assertEquals(List.of("start", "end =1-2", "start", "cancel", "link http://example.com/a", "link Sheet2!C4"), heard);
		// The place link, answered false, is followed: the view shows sheet 1, with C4 active at
		// (3,2) zero-based.
		assertTrue(onEdt(() -> sheet() == m_view.getSheetView().getBook().getSheet(1)), "the link to a place shows its sheet");
		assertEquals("3,2: 3,2-3,2", areas());
	}

	@Test
	void typingAValueOutsideTheListIsRefused() throws Exception
	{
		click(2, 1);
		onEdt(() -> {
			SelectionRequest rule = m_view.getBookModel().CreateDataValidation();
			rule.setType(SelectionRequest.eList);
			rule.setFormula1("\"Red,Green,Blue\"");
			m_view.getBookModel().setDataValidation(rule);
			return null;
		});
		// "Purple" is not in the list, so Enter raises a message box and the text stays in the
		// open edit. Escape drops it before "Green" is typed.
		type("Purple");
		key(m_robot, KeyEvent.VK_ENTER);
		WindowTests.closeMessageBox();
		assertEquals("", entry(2, 1));
		assertEquals("Purple", onEdt(() -> m_view.getEditBar().getText()), "the refused text stays in the open edit");
		key(m_robot, KeyEvent.VK_ESCAPE);
		click(2, 1);
		type("Green");
		key(m_robot, KeyEvent.VK_ENTER);
		assertEquals("Green", entry(2, 1));
	}

	@Test
	void aRefusalShowsTheMessageOfARuleReadAndSaved() throws Exception
	{
		// The rule is built with Apache POI as an .xls: whole numbers from 1 to 10 in B1:B5, with
		// an error box titled "Count". The book is read, written as XLSX and read again, so the
		// box shown for the refusal comes from the rule after that round trip.
		HSSFWorkbook wb = new HSSFWorkbook();
		DataValidationHelper h = wb.createSheet().getDataValidationHelper();
		DataValidation dv = h.createValidation(h.createIntegerConstraint(
			DataValidationConstraint.OperatorType.BETWEEN, "1", "10"),
			new CellRangeAddressList(0, 4, 1, 1));
		dv.createErrorBox("Count", "From 1 to 10");
		wb.getSheetAt(0).addValidationData(dv);
		onEdt(() -> {
			m_view.getBookModel().read(new ByteArrayInputStream(XlsReadTest.bytes(wb)));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			m_view.getBookModel().writeXLSX(out);
			m_view.getBookModel().readXLSX(new ByteArrayInputStream(out.toByteArray()));
			return null;
		});
		click(2, 1);
		type("11");
		key(m_robot, KeyEvent.VK_ENTER);
		// closeMessageBox hands back the dialog it closed, and its title and its option pane's
		// message are joined for the check.
		JDialog box = WindowTests.closeMessageBox();
		assertEquals("Count From 1 to 10", box.getTitle() + " " + ((JOptionPane)box.getContentPane().getComponent(0)).getMessage());
	}
}
