/*
 * Paints shapes in a shown window and counts pixels by colour to check how GRObject settings come
 * out. The checks cover arrowheads, dashes, fill patterns, text colour, alignment and runs, and
 * that changes made through the model show without a repaint call. The last test builds an .xlsx
 * with POI, holding a filter and a rectangle over filtered rows. It reads the file into the
 * window, paints, saves and reads it back, checking the anchor rows each time. Each test disposes
 * its window on the event thread at the end.
 */
package com.mirafen;

import static com.mirafen.WindowTests.count;
import static com.mirafen.WindowTests.onEdt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.xml.namespace.QName;

import org.apache.poi.ss.usermodel.ShapeTypes;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFSimpleShape;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.xmlbeans.XmlCursor;

import org.junit.jupiter.api.Test;

import R.CellAnchor;
import R.Workbook2;

/**
 * In the start's window what GRObject sets shows: an arrowhead, a dashed line, a pattern fill
 * and a text box's text colour and alignment. Runs under Xvfb.
 */
class ShapePaintWindowTest
{
	@Test
	void arrowsDashesPatternsAndTextShow() throws Exception
	{
		View view = WindowTests.start();
		// The shapes are made on the event thread, and the text box is returned so its bounds on
		// screen can be found after painting.
		GRObject box = onEdt(() -> {
			Workbook2 m = view.getBookModel();
			GRObject arrow = m.addObject(GRObject.eLine, 20, 20, 200, 20);
			arrow.setLineColor(0x0000FF);
			arrow.setArrowStyle(GRObject.eArrowFilled);
			arrow.setArrowWidth(GRObject.eArrowLarge);
			GRObject dash = m.addObject(GRObject.eLine, 20, 60, 200, 60);
			dash.setLineColor(0xFF0000);
			dash.setLineStyle((short) 1);
			GRObject rect = m.addObject(GRObject.eRectangle, 20, 90, 120, 150);
			rect.setPattern((short) 2);
			rect.setPatternFG(0x00C000);
			rect.setPatternBG(0xFFFF00);
			GRObject text = m.addObject(GRObject.eText, 250, 20, 400, 60);
			text.setText("WWW");
			text.setFontColor(0x00AA00);
			text.setHorizontalAlignment(3);
			return text;
		});
		BufferedImage img = WindowTests.paint(view);
		Rectangle r = ControlsWindowTest.bounds(view, box);
		// The counters for all four checks are gathered in one pass over the image.
		int blueRows = 0, redMin = Integer.MAX_VALUE, redMax = 0, red = 0, fg = 0, bg = 0, greenMin = Integer.MAX_VALUE;
		for (int y = 0; y < img.getHeight(); y++)
		{
			boolean blue = false;
			for (int x = 0; x < img.getWidth(); x++)
			{
				int c = img.getRGB(x, y) & 0xFFFFFF;
				// A row counts as blue if it holds any pure blue pixel; the arrowhead spreads blue
				// over more rows than the line alone.
				blue |= c == 0x0000FF;
				if (c == 0xFF0000)
				{
					red++;
					redMin = Math.min(redMin, x);
					redMax = Math.max(redMax, x);
				}
				fg += c == 0x00C000 ? 1 : 0;
				bg += c == 0xFFFF00 ? 1 : 0;
				// Text pixels are matched loosely, with green above 0x80 and red and blue below
				// 0x40, since glyph edges blend with the background. Only pixels inside the text
				// box count.
				if (r.contains(x, y) && (c >> 8 & 0xFF) > 0x80 && (c >> 16) < 0x40 && (c & 0xFF) < 0x40)
					greenMin = Math.min(greenMin, x);
			}
			blueRows += blue ? 1 : 0;
		}
		assertTrue(blueRows >= 6, "the arrowhead is wider than the line: " + blueRows);
		// A solid line would fill nearly every pixel between its ends, so the dashed one must fill
		// under 90% of that span.
		assertTrue(red > 0 && red < (redMax - redMin) * 9 / 10, "the dashed line has gaps: " + red + " of " + (redMax - redMin));
		assertTrue(fg > 500 && bg > 500, "the pattern mixes both colours: " + fg + ", " + bg);
		// With right alignment, the leftmost green pixel must fall in the right half of the box.
		assertTrue(greenMin > r.x + r.width / 2 && greenMin < r.x + r.width, "the text is green and right-aligned: " + greenMin + " in " + r);
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(view).dispose());
	}

	/** Each fill pattern draws its own pixels; a text box's runs show in their colours, at the bottom, wrapped. */
	@Test
	void patternsAndTextRunsShow() throws Exception
	{
		View view = WindowTests.start();
		GRObject[] o = onEdt(() -> {
			Workbook2 m = view.getBookModel();
			GRObject text = m.addObject(GRObject.eText, 20, 20, 150, 110);
			text.setText("RED blue blue blue blue blue blue");
			text.setFontColor(0x0000FF);
			// Characters 0 to 3, "RED", are set red over the blue of the rest.
			text.setFontColor(0xFF0000, 0, 3);
			text.setVerticalAlignment(3);
			GRObject rect = m.addObject(GRObject.eRectangle, 200, 20, 300, 80);
			rect.setPatternFG(0x0000C0);
			return new GRObject[] { text, rect };
		});
		Rectangle r = ControlsWindowTest.bounds(view, o[0]), p = ControlsWindowTest.bounds(view, o[1]);
		Set<String> looks = new HashSet<String>();
		// Patterns 2 to 18 are 17 values, each set and painted in turn.
		for (int i = 2; i <= 18; i++)
		{
			o[1].setPattern((short) i);
			BufferedImage img = WindowTests.paint(view);
			String look = "";
			// A 4 by 4 block, 20 pixels inside the rectangle, samples the pattern; its colours
			// joined in order form the key.
			for (int k = 0; k < 16; k++)
				look += img.getRGB(p.x + 20 + k % 4, p.y + 20 + k / 4) & 0xFFFFFF;
			looks.add(look);
		}
		// Seventeen distinct keys means no two patterns drew the same block.
		assertTrue(looks.size() == 17, "patterns 2 to 18 draw apart: " + looks.size());
		BufferedImage img = WindowTests.paint(view);
		int redTop = r.y + r.height, blueTop = redTop, blueBottom = 0;
		for (int y = r.y; y < r.y + r.height; y++)
			for (int x = r.x; x < r.x + r.width; x++)
			{
				int c = img.getRGB(x, y) & 0xFFFFFF;
				// Red is matched loosely, like green above, with red above 0xA0 and the other two
				// channels below 0x40.
				if ((c >> 16) > 0xA0 && (c >> 8 & 0xFF) < 0x40 && (c & 0xFF) < 0x40)
					redTop = Math.min(redTop, y);
				if ((c & 0xFF) > 0xA0 && (c >> 16) < 0x40 && (c >> 8 & 0xFF) < 0x40)
				{
					blueTop = Math.min(blueTop, y);
					blueBottom = Math.max(blueBottom, y);
				}
			}
		// Bottom alignment must put the red first run below the box's top third. Blue spread over
		// more than 20 rows shows the rest wrapped onto more lines.
		assertTrue(redTop > r.y + r.height / 3 && blueTop < blueBottom - 20, "red, then blue wrapped, at the bottom: " + redTop + " " + blueTop + " " + blueBottom + " in " + r);
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(view).dispose());
	}

	/** What addObject and setText change shows on the screen with no other repaint. */
	@Test
	void apiChangesShowAtOnce() throws Exception
	{
		View view = WindowTests.start();
		Robot robot = new Robot();
		Workbook2 m = view.getBookModel();
		GRObject rect = m.addObject(GRObject.eRectangle, 20, 20, 120, 80);
		rect.setPatternFG(0x00C000);
		GRObject text = m.addObject(GRObject.eText, 150, 20, 300, 80);
		// The black pixels counted before the text is set are the base for the later count.
		int black = count(robot, view, 0x000000);
		assertTrue(count(robot, view, 0x00C000) > 2000, "the new rectangle shows");
		text.setText("WWW WWW");
		assertTrue(count(robot, view, 0x000000) > black + 20, "the new text shows");
		int green = count(robot, view, 0x00C000);
		rect.setPos(20, 90, 120, 200);
		// The rectangle grows from 60 to 110 points high, so the green count must rise by more
		// than half.
		assertTrue(count(robot, view, 0x00C000) > green * 3 / 2, "the rectangle shows at its new size");
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(view).dispose());
	}

	/**
	 * An .xlsx book whose filter lists "APPLE": the rows of either case show, and a red rectangle from
	 * row 2 into a filtered row keeps its anchor, draws within row 2 and is saved and read again where it was.
	 */
	@Test
	void aShapeOverFilteredRowsOfAnXlsxKeepsItsRows() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (XSSFWorkbook wb = new XSSFWorkbook())
		{
			XSSFSheet s = wb.createSheet("S");
			String[] v = { "Fruit", "Apple", "pear", "pear", "apple" };
			for (int r = 0; r < v.length; r++)
				s.createRow(r).createCell(0).setCellValue(v[r]);
			s.setAutoFilter(new CellRangeAddress(0, 4, 0, 0));
			String ns = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";
			// The filter is written into the sheet's XML through a cursor: a filterColumn for
			// column 0, holding one filter with the value "APPLE".
			try (XmlCursor c = s.getCTWorksheet().getAutoFilter().newCursor())
			{
				// toEndToken puts the cursor before autoFilter's end, so the new element becomes
				// its child. Each beginElement leaves the cursor inside the element it made, which
				// nests the next one.
				c.toEndToken();
				c.beginElement(new QName(ns, "filterColumn"));
				c.insertAttributeWithValue("colId", "0");
				c.beginElement(new QName(ns, "filters"));
				c.beginElement(new QName(ns, "filter"));
				c.insertAttributeWithValue("val", "APPLE");
			}
			// The anchor runs from column 2, row 1 to column 4, row 3 with zero offsets. Rows 2
			// and 3 hold "pear" and are filtered out.
			XSSFSimpleShape rect = s.createDrawingPatriarch().createSimpleShape(new XSSFClientAnchor(0, 0, 0, 0, 2, 1, 4, 3));
			rect.setShapeType(ShapeTypes.RECT);
			rect.setFillColor(255, 0, 0);
			wb.write(out);
		}
		View view = WindowTests.start();
		Workbook2 m = view.getBookModel();
		onEdt(() -> {
			m.readXLSX(new ByteArrayInputStream(out.toByteArray()));
			return null;
		});
		// "Apple" and "apple" both match APPLE despite case and stay shown, while the pear rows 2
		// and 3 are hidden; row 5 lies past the data.
		assertEquals("false false true true false", m.isRowHidden(1) + " " + m.isRowHidden(4) + " " + m.isRowHidden(2) + " "
			+ m.isRowHidden(3) + " " + m.isRowHidden(5));
		CellAnchor a = (CellAnchor) m.getObject(0).getShapeImpl().getClientAnchor();
		// The anchor keeps rows 1 to 3 although rows 2 and 3 are hidden.
		assertEquals("1 3", a.getRow1() + " " + a.getRow2());
		int red = WindowTests.count(WindowTests.paint(view), 0xFF0000);
		// The red fill is expected only within row 1, the sheet's row 2, so it stays under 3000
		// pixels.
		assertTrue(red > 0 && red < 3000, "the rectangle is one row high: " + red);
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		m.writeXLSX(saved);
		try (XSSFWorkbook p = new XSSFWorkbook(new ByteArrayInputStream(saved.toByteArray())))
		{
			XSSFClientAnchor c = (XSSFClientAnchor) p.getSheetAt(0).getDrawingPatriarch().getShapes().get(0).getAnchor();
			// Written out again, the anchor still names rows 1 and 3.
			assertEquals("1 3", c.getRow1() + " " + c.getRow2());
		}
		onEdt(() -> {
			m.readXLSX(new ByteArrayInputStream(saved.toByteArray())); // its filtered rows marked hidden
			return null;
		});
		a = (CellAnchor) m.getObject(0).getShapeImpl().getClientAnchor();
		// Read back once more, with the filtered rows hidden, the anchor is unchanged.
		assertEquals("1 3", a.getRow1() + " " + a.getRow2());
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(view).dispose());
	}
}
