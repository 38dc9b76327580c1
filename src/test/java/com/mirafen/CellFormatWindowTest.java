/*
 * Formats separate cells on the event thread, each with its own colour, then paints the view once
 * and counts the pixels of every colour. The view sits in a one-element array so the lambda can
 * read it, and a CellException inside the Runnable is rethrown unchecked because run cannot throw
 * it.
 */
package com.mirafen;

import static com.mirafen.WindowTests.paint;
import static com.mirafen.WindowTests.count;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import R.ColorScaleRules;
import R.ConditionalFormat;
import R.FormatImpl;
import R.ModelBounds;
import R.Workbook2;
import app.graphics.ColorPalette;
import app.graphics.ColorRef;

/**
 * In the start's window, formatted cells paint with their fills, borders, fonts and colours.
 * Runs under Xvfb.
 */
class CellFormatWindowTest
{
	@Test
	void formattedCellsPaintWithFillsBordersAndFonts() throws Exception
	{
		View[] view = { WindowTests.start() };
		// The tinted colour comes from the same tint call the pixel count uses, so the test holds
		// for whatever 0.4 yields.
		int tinted = ColorPalette.tint(0x4F81BD, 0.4);
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				Workbook2 m = view[0].getBookModel();
				ModelBounds fill = m.getCellFormat(1, 1, 1, 1);
				fill.setPattern((short) 1);
				fill.setPatternFG(new ColorRef(0x00FF00, 0));
				m.setCellFormat(fill, 1, 1, 1, 1);
				ModelBounds theme = m.getCellFormat(1, 3, 1, 3);
				theme.setPattern((short) 1);
				theme.setPatternFG(new ColorRef(tinted, 0));
				m.setCellFormat(theme, 1, 3, 1, 3);
				ModelBounds border = m.getCellFormat(3, 1, 3, 1);
				border.setTopBorder((short) 5);
				border.setTopBorderColor(0xFF0000);
				m.setCellFormat(border, 3, 1, 3, 1);
				ModelBounds font = m.getCellFormat(5, 1, 5, 1);
				font.setFontBold(true);
				font.setFontSizeInPoints(16);
				font.setFontColor(new ColorRef(0x0000FF, 0));
				m.setCellFormat(font, 5, 1, 5, 1);
				m.setText(5, 1, "WWW");
				m.setNumber(7, 1, -5);
				ModelBounds number = m.getCellFormat(7, 1, 7, 1);
				// -5 takes the second section, whose [Magenta] draws it in 0xFF00FF.
				number.setCustomFormat("0;[Magenta]-0");
				m.setCellFormat(number, 7, 1, 7, 1);
				// a cell-value rule (5 is not above 5) and the two colour scale
				m.setNumber(9, 3, 5);
				m.setNumber(10, 3, 10);
				ConditionalFormat above = new ConditionalFormat();
				above.setCellValueRule(ConditionalFormat.eGreater, "5", null);
				above.getFormat().set(FormatImpl.ePattern, (short) 1);
				above.getFormat().set(FormatImpl.ePatternFG, 0xFFAA00);
				// Conditional formats go to the current selection, so each range is selected
				// before its formats are set.
				m.setSelection(9, 3, 10, 3);
				m.setConditionalFormats(new ConditionalFormat[] { above });
				for (int r = 12; r <= 14; r++)
					m.setNumber(r, 3, r);
				ConditionalFormat scale = new ConditionalFormat();
				scale.setColorScale(new ColorScaleRules());
				m.setSelection(12, 3, 14, 3);
				m.setConditionalFormats(new ConditionalFormat[] { scale });
				m.setSelection(0, 0, 0, 0);
			}
			catch (CellException e)
			{
				throw new IllegalStateException(e);
			}
		});
		BufferedImage img = paint(view[0]);
		assertTrue(count(img, 0x00FF00) > 100, "the solid fill");
		assertTrue(count(img, tinted) > 100, "the tinted fill");
		assertTrue(count(img, 0xFF0000) > 20, "the thick red border");
		assertTrue(count(img, 0x0000FF) > 20, "the blue bold text");
		assertTrue(count(img, 0xFF00FF) > 5, "the colour of the number format's section");
		// Only 10 passes the rule, so one cell's fill shows: over 100 pixels but under 2000.
		assertTrue(count(img, 0xFFAA00) > 100 && count(img, 0xFFAA00) < 2000, "the one value that meets the rule");
		// 12 takes the scale's lowest colour and 14 its highest.
		assertTrue(count(img, 0xFF7128) > 100 && count(img, 0xFFEF9C) > 100, "the lowest and highest colours of the scale");
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(view[0]).dispose());
	}
}
