/*
 * Each test opens the start window before and disposes it after, changes the model on the event
 * thread through onEdt, then paints the view and checks pixels inside cell rectangles. cell gets a
 * rectangle from a new SheetPainter over the sheet view, ink finds the dark pixels in it, and
 * format edits one cell's format through a lambda.
 */
package com.mirafen;

import static com.mirafen.WindowTests.onEdt;
import static com.mirafen.WindowTests.paint;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import R.ModelBounds;
import R.SheetPainter;
import R.Workbook2;

/** What the start's window draws of the selection and of the cells as their formats say. Runs under Xvfb. */
class CellDrawingWindowTest
{
	private View m_view;
	private Workbook2 m;

	@BeforeEach
	void open() throws Exception
	{
		m_view = WindowTests.start();
		m = m_view.getBookModel();
	}

	@AfterEach
	void close() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(m_view).dispose());
	}

	private Rectangle cell(int row, int col) throws Exception
	{
		return onEdt(() -> {
			SheetPainter painter = new SheetPainter(m_view.getSheetView());
			Rectangle rc = new Rectangle();
			painter.hit(0, 0, new int[2]);
			painter.getCellRect(row, col, rc);
			return rc;
		});
	}

	@Test
	void theFillHandleIsDrawnOnTheSelectionsCorner() throws Exception
	{
		onEdt(() -> { m.setSelection(1, 1, 3, 2); return null; });
		Rectangle c = cell(3, 2);
		// The pixel 2 past the bottom right corner of the last selected cell, (3, 2), must be
		// black.
		assertEquals(0, paint(m_view).getRGB(c.x + c.width + 2, c.y + c.height + 2) & 0xFFFFFF);
		// a selection that runs on below the window leaves the sheet tabs as they are
		BufferedImage before = paint(m_view);
		onEdt(() -> { m.setSelection(1, 1, 300, 2); return null; });
		BufferedImage after = paint(m_view);
		for (int x = 0; x < after.getWidth(); x++)
			assertEquals(before.getRGB(x, after.getHeight() - 10), after.getRGB(x, after.getHeight() - 10));
	}

	// the bounds of the dark pixels in the cell: {left, top, right, bottom} from its corner, null when none
	private int[] ink(BufferedImage img, Rectangle c)
	{
		int[] b = null;
		// A pixel counts as dark when its blue channel is below 100, which black text meets.
		for (int y = c.y; y < c.y + c.height - 1; y++)
			for (int x = c.x; x < c.x + c.width - 1; x++)
				if ((img.getRGB(x, y) & 0xFF) < 100)
					b = b == null ? new int[] { x - c.x, y - c.y, x - c.x, y - c.y }
						: new int[] { Math.min(b[0], x - c.x), Math.min(b[1], y - c.y), Math.max(b[2], x - c.x), Math.max(b[3], y - c.y) };
		return b;
	}

	/**
	 * Lets the lambdas passed to format call ModelBounds setters that throw CellException.
	 */
	private interface Change
	{
		void to(ModelBounds f) throws CellException;
	}

	/**
	 * The cell's current format is read, changed and written back, so whatever it held before
	 * stays.
	 */
	private void format(int row, int col, Change change) throws CellException
	{
		ModelBounds f = m.getCellFormat(row, col, row, col);
		change.to(f);
		m.setCellFormat(f, row, col, row, col);
	}

	@Test
	void wrapVerticalAlignmentAndRotationAreDrawn() throws Exception
	{
		onEdt(() -> {
			m.setRowHeight(1, 1, 1500, false, false);
			String[] texts = { "top", "bottom", "one two three four", "turned" };
			for (int c = 0; c < 4; c++)
				m.setEntry(1, c, texts[c]);
			// Vertical alignment 0 puts column 0's text at the top; column 1 keeps its default,
			// which the test expects at the bottom.
			format(1, 0, f -> f.setVerticalAlignment((short) 0));
			format(1, 2, f -> f.setWordWrap(true));
			format(1, 3, f -> f.setOrientation((short) 90));
			// The selection goes to row 5, column 5 so its dark outline and handle stay out of the
			// cells checked.
			m.setSelection(5, 5, 5, 5);
			return null;
		});
		BufferedImage img = paint(m_view);
		Rectangle c = cell(1, 0);
		int[] top = ink(img, c), bottom = ink(img, cell(1, 1)), wrapped = ink(img, cell(1, 2)), turned = ink(img, cell(1, 3));
		assertTrue(top[1] < c.height / 4, "at the top");
		assertTrue(bottom[3] > c.height * 3 / 4, "at the bottom by default");
		assertTrue(wrapped[3] - wrapped[1] > 40, "on several lines");
		// Turned by 90 degrees, the ink is more than twice as tall as it is wide.
		assertTrue(turned[3] - turned[1] > 2 * (turned[2] - turned[0]), "turned upwards");
	}

	@Test
	void plainCellsUseTheDefaultFont() throws Exception
	{
		onEdt(() -> {
			m.setRowHeight(1, 1, 1000, false, false);
			m.setEntry(1, 1, "HH");
			m.setSelection(5, 5, 5, 5);
			return null;
		});
		// Robot waits for idle after each change and captures the screen, so this checks what the
		// window shows after repainting.
		Robot robot = new Robot();
		robot.waitForIdle();
		// 480 is in twentieths of a point, so 24 points.
		onEdt(() -> { m.setDefaultFont("Serif", 480); return null; });
		robot.waitForIdle();
		Point p = onEdt(m_view::getLocationOnScreen);
		// as the window shows it
		int[] b = ink(robot.createScreenCapture(new Rectangle(p.x, p.y, m_view.getWidth(), m_view.getHeight())), cell(1, 1));
		assertTrue(b[3] - b[1] > 18, "24 points high: " + (b[3] - b[1]));
	}

	@Test
	void numbersTooWideShowAsHashes() throws Exception
	{
		onEdt(() -> {
			// 256 * 5 is five characters wide in 1/256 units, too narrow for nine digits.
			m.setColWidth(1, 1, 256 * 5, false);
			m.setNumber(1, 1, 123456789);
			m.setNumber(2, 1, 987654321);
			m.setNumber(3, 1, 12);
			m.setSelection(5, 5, 5, 5);
			return null;
		});
		BufferedImage img = paint(m_view);
		Rectangle c1 = cell(1, 1), c2 = cell(2, 1);
		int[] a = ink(img, c1);
		// Both nine-digit numbers show as the same hash marks: equal ink bounds and equal pixels
		// inside them.
		assertArrayEquals(a, ink(img, c2));
		assertTrue(a[2] - a[0] > c1.width / 2, "across the cell");
		for (int y = a[1]; y <= a[3]; y++)
			for (int x = a[0]; x <= a[2]; x++)
				assertEquals(img.getRGB(c1.x + x, c1.y + y), img.getRGB(c2.x + x, c2.y + y), "the same ####");
		assertTrue(ink(img, cell(3, 1))[0] > 10, "a number that fits shows");
	}
}
