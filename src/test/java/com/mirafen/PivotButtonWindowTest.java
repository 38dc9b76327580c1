package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import R.Sheet;

/**
 * In the start's window, the field buttons of a pivot table paint over the cells of the field
 * names: a gray face with the name in light gray. Runs under Xvfb.
 */
class PivotButtonWindowTest
{
	@Test
	void pivotFieldButtonIsPainted() throws Exception
	{
		View view = WindowTests.start();
		Rectangle cell = WindowTests.onEdt(() -> {
			Sheet s = view.getBookModel().sheetImpl();
			String[][] rows = { { "Region", "Amount" }, { "East", "10" }, { "West", "4" } };
			// Region down and the sum of Amount at F1: the button of Region is F1
			PivotRangeTest.table(s, rows, null, "Region");
			Rectangle r = new Rectangle();
			// Row 0, column 5 is F1, where Region's button sits.
			view.getSheetView().getPainter(0).getCellRect(0, 5, r);
			return r;
		});
		// The cell is inset by one pixel and shrunk by three so that its grid lines stay out of
		// the pixel counts.
		BufferedImage img = WindowTests.paint(view).getSubimage(cell.x + 1, cell.y + 1, cell.width - 3, cell.height - 3);
		int face = WindowTests.count(img, 0x808080), text = WindowTests.count(img, 0xC0C0C0);
		// The gray face has to cover more than a third of the whole cell, not just a line or a
		// frame.
		assertTrue(face > cell.width * cell.height / 3, "the button's face: " + face);
		// Ten or more light gray pixels are taken as the painted field name.
		assertTrue(text > 10, "the field's name on it: " + text);
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(view).dispose());
	}
}
