package com.mirafen;

import static com.mirafen.WindowTests.onEdt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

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

	private BufferedImage paint() throws Exception
	{
		BufferedImage img = new BufferedImage(m_view.getWidth(), m_view.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> {
			Graphics2D g = img.createGraphics();
			m_view.paint(g);
			g.dispose();
		});
		return img;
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
		assertEquals(0, paint().getRGB(c.x + c.width + 2, c.y + c.height + 2) & 0xFFFFFF);
	}
}
