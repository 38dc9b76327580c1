package com.mirafen;

import static com.mirafen.WindowTests.paint;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import R.ConditionalFormat;
import R.FormatImpl;
import R.Workbook2;

/**
 * Conditional formats whose rule or operand is a formula: the formula is written for the top left
 * cell of the range and is calculated for each cell the window paints. Runs under Xvfb.
 */
class ConditionalFormulaWindowTest
{
	@Test
	void formulaRulesAreCalculatedForEachCell() throws Exception
	{
		View view = WindowTests.start();
		Workbook2 m = view.getBookModel();
		WindowTests.onEdt(() -> {
			for (int r = 1; r <= 3; r++)
			{
				// B2:B4 hold 1, 2 and 3, and C2:C4 hold 2 each.
				m.setNumber(r, 1, r);
				m.setNumber(r, 2, 2);
			}
			ConditionalFormat rule = new ConditionalFormat();
			// B2 and C2 are relative, so for B4 the rule reads B4>C4.
			rule.setFormulaRule("B2>C2");
			rule.getFormat().set(FormatImpl.eFontColor, 0xFF0000);
			ConditionalFormat operand = new ConditionalFormat();
			// $C$2 is absolute: every cell is compared with the same C2.
			operand.setCellValueRule(ConditionalFormat.eEqual, "$C$2", null);
			operand.getFormat().set(FormatImpl.eFontColor, 0x0000FF);
			m.setSelection(1, 1, 3, 1);
			// The first rule comes first: where both rules hold, red wins.
			m.setConditionalFormats(new ConditionalFormat[] { rule, operand });
			m.setSelection(0, 0, 0, 0);
			return null;
		});
		// B2 (1) meets neither rule, B3 (2) equals $C$2: blue, B4 (3) is above C4: red, one row lower.
		int[] red = rows(paint(view), 0xFF0000), blue = rows(paint(view), 0x0000FF);
		// Each colour spans less than 17 pixel rows, so one cell row, and blue lies above red.
		assertTrue(red[1] - red[0] < 17 && blue[1] - blue[0] < 17 && blue[1] < red[0], red[0] + " " + blue[0]);
		WindowTests.onEdt(() -> {
			// C3 becomes 1, so B3 (2) now meets the first rule as well.
			m.setNumber(2, 2, 1);
			return null;
		});
		// B3 is now above C3: the first rule's red wins over blue there.
		assertEquals(-1, rows(paint(view), 0x0000FF)[0]);
		assertEquals(blue[0], rows(paint(view), 0xFF0000)[0]);
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(view).dispose());
	}

	/** The first and last row of pixels of the colour, -1 when none. */
	private static int[] rows(BufferedImage img, int rgb)
	{
		// Starts at -1, which stays when the colour is not found.
		int[] span = { -1, -1 };
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				if ((img.getRGB(x, y) & 0xFFFFFF) == rgb)
				{
					span[0] = span[0] < 0 ? y : span[0];
					span[1] = y;
				}
		return span;
	}
}
