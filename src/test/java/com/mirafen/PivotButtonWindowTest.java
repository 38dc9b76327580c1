package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import pivot.*;
import R.RangeRef2;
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
			for (int r = 0; r < rows.length; r++)
				for (int c = 0; c < 2; c++)
					s.setEntry(r, c, rows[r][c]);
			// Region down and the sum of Amount at D1: the button of Region is D1
			PivotRange pr = PivotWorkbook.create(s, new RangeRef2(0, 0, 2, 1), s, 0, 3);
			pr.findField("Region").setArea(pr.getRowArea(), -1);
			pr.addDataField(pr.findField("Amount"));
			pr.update();
			Rectangle r = new Rectangle();
			view.getSheetView().getPainter(0).getCellRect(0, 3, r);
			return r;
		});
		BufferedImage img = WindowTests.paint(view);
		int face = 0, text = 0;
		for (int y = cell.y + 1; y < cell.y + cell.height - 2; y++)
			for (int x = cell.x + 1; x < cell.x + cell.width - 2; x++)
			{
				int rgb = img.getRGB(x, y) & 0xFFFFFF;
				face += rgb == 0x808080 ? 1 : 0;
				text += rgb == 0xC0C0C0 ? 1 : 0;
			}
		assertTrue(face > cell.width * cell.height / 3, "the button's face: " + face);
		assertTrue(text > 10, "the field's name on it: " + text);
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(view).dispose());
	}
}
