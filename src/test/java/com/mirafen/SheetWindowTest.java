package com.mirafen;

import static com.mirafen.WindowTests.onEdt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import R.SheetPainter;
import R.Workbook2;

import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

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
		m_robot.setAutoDelay(15);
		m_robot.waitForIdle();
	}

	@AfterEach
	void close() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(m_view).dispose());
	}

	/** The screen point inside what hit finds as the kind at (row, col) (the sheet's tab: col). */
	private Point at(int kind, int row, int col) throws Exception
	{
		return onEdt(() -> {
			SheetPainter painter = new SheetPainter(m_view.getSheetView());
			int[] rc = new int[2];
			for (int y = 0; y < m_view.getHeight(); y++)
				for (int x = 0; x < m_view.getWidth(); x++)
					if (painter.hit(x, y, rc) == kind && rc[1] == col && (kind == SheetPainter.HIT_TAB || rc[0] == row))
					{
						Point p = m_view.getLocationOnScreen();
						return new Point(p.x + x + 4, p.y + y + 4);
					}
			return null;
		});
	}

	private void click(Point p)
	{
		m_robot.mouseMove(p.x, p.y);
		m_robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		m_robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		m_robot.waitForIdle();
	}

	private void key(int... codes)
	{
		for (int c : codes)
			m_robot.keyPress(c);
		for (int i = codes.length; --i >= 0; )
			m_robot.keyRelease(codes[i]);
		m_robot.waitForIdle();
	}

	private String active() throws Exception
	{
		return onEdt(() -> m_model.getSheet() + ":" + m_model.getActiveRow() + "," + m_model.getActiveCol());
	}

	@Test
	void clickingATabMakesItsSheetActive() throws Exception
	{
		onEdt(() -> { m_model.setNumSheets(3); return null; });
		click(at(SheetPainter.HIT_TAB, 0, 2));
		assertEquals(2, (int)onEdt(m_model::getSheet));
		click(at(SheetPainter.HIT_TAB, 0, 1));
		assertEquals(1, (int)onEdt(m_model::getSheet));
	}

	@Test
	void tabPageHomeAndDeleteKeys() throws Exception
	{
		for (int i = 0; i < 100 && !onEdt(m_view::isFocusOwner); i++)
			Thread.sleep(20);
		assertTrue(onEdt(m_view::isFocusOwner), "the sheet has the focus at the start");
		key(KeyEvent.VK_X);
		key(KeyEvent.VK_TAB);
		assertEquals("x", onEdt(() -> m_model.getEntry(0, 0)), "Tab stores the edit");
		assertEquals("0:0,1", active());
		key(KeyEvent.VK_TAB);
		key(KeyEvent.VK_SHIFT, KeyEvent.VK_TAB);
		assertEquals("0:0,1", active());
		int page = onEdt(() -> new SheetPainter(m_view.getSheetView()).getLastVisible()[0] + 1);
		key(KeyEvent.VK_PAGE_DOWN);
		assertEquals("0:" + page + ",1", active());
		assertEquals(page, (int)onEdt(m_model::getTopRow), "the view scrolls by a screen");
		key(KeyEvent.VK_PAGE_UP);
		assertEquals("0:0,1", active());
		key(KeyEvent.VK_DOWN);
		key(KeyEvent.VK_HOME);
		assertEquals("0:1,0", active());
		key(KeyEvent.VK_RIGHT);
		key(KeyEvent.VK_CONTROL, KeyEvent.VK_HOME);
		assertEquals("0:0,0", active());
		onEdt(() -> { m_model.setNumber(1, 0, 5); m_model.setSelection(0, 0, 1, 0); return null; });
		key(KeyEvent.VK_DELETE);
		assertEquals("", onEdt(() -> m_model.getEntry(0, 0) + m_model.getEntry(1, 0)), "Delete clears the cells");
		GRObject shape = onEdt(() -> m_model.addObject(GRObject.eRectangle, 1, 1, 3, 3));
		onEdt(() -> { m_model.setSelection(shape); return null; });
		key(KeyEvent.VK_DELETE);
		assertEquals(null, onEdt(m_model::getFirstObject), "Delete removes the selected shape");
	}
}
