/*
 * Writes drawings with POI into .xlsx bytes, reads them with readXLSX and checks the sheet's
 * objects by index, in drawing order. The first test checks types, text, a bold run, colours, line
 * width and position. The second saves again with writeXLSX and checks that anchor offsets inside
 * a hidden row and column survive, and count once the row shows.
 */
package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.poi.ss.usermodel.ShapeTypes;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFSimpleShape;
import org.apache.poi.xssf.usermodel.XSSFTextBox;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import R.Workbook2;

/** A text box, an oval and a rectangle with text of an .xlsx drawing part become the sheet's objects. */
class XlsxDrawingReadTest
{
	@Test
	void readsTextBoxAndShapeOfTheDrawingPart() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (XSSFWorkbook wb = new XSSFWorkbook())
		{
			XSSFDrawing dr = wb.createSheet("S").createDrawingPatriarch();
			// Anchored from column 1 row 2 to column 4 row 6, with zero offsets.
			XSSFTextBox box = dr.createTextbox(new XSSFClientAnchor(0, 0, 0, 0, 1, 2, 4, 6));
			// Excel marks a text box so; POI writes a rectangle with text
			box.getCTShape().getNvSpPr().getCNvSpPr().setTxBox(true);
			box.setText(new XSSFRichTextString("Hello\nworld"));
			box.getTextParagraphs().get(0).getTextRuns().get(0).setBold(true);
			box.setFillColor(0x11, 0x22, 0x33);
			box.setLineStyleColor(0xFF, 0, 0);
			box.setLineWidth(2);
			XSSFSimpleShape oval = dr.createSimpleShape(new XSSFClientAnchor(0, 0, 0, 0, 5, 1, 7, 3));
			oval.setShapeType(ShapeTypes.ELLIPSE);
			// a rectangle with text, not marked as a text box
			dr.createSimpleShape(new XSSFClientAnchor(0, 0, 0, 0, 5, 4, 7, 6)).setText("In rect");
			wb.write(out);
		}
		Workbook2 m = new Workbook2();
		m.readXLSX(new ByteArrayInputStream(out.toByteArray()));
		GRObject text = m.getObject(0), oval = m.getObject(1);
		assertEquals(GRObject.eText, text.getType());
		assertEquals("Hello\nworld", text.getText());
		// The first run, characters 0 to 5, is Hello, which was made bold.
		assertEquals(1, text.getFontBold(0, 5));
		assertEquals(0xFF0000, text.getLineColor());
		assertEquals(0x112233, text.getShapeImpl().getFillColor());
		// setLineWidth takes points, while the model reports EMUs, 12700 per point.
		assertEquals(2 * 12700, text.getShapeImpl().getLineWidth());
		// the anchor's cells: column B row 3 to column E row 7
		GRObjectPos pos = text.getPos();
		// With no offset the box starts at column 1, so X1 equals column 0's width in twips over
		// 20, in points, within 1.
		assertEquals(m.getColWidthTwips(0) / 20.0, pos.getX1(), 1);
		assertEquals(GRObject.eOval, oval.getType());
		assertTrue(pos.getY2() > pos.getY1());
		// A rectangle with text that lacks the text box mark is still read as a text object.
		assertEquals(GRObject.eText + " In rect", m.getObject(2).getType() + " " + m.getObject(2).getText());
	}

	@Test
	void keepsTheOffsetsInHiddenRowsAndColumns() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (XSSFWorkbook wb = new XSSFWorkbook())
		{
			XSSFSheet s = wb.createSheet("S");
			s.createRow(2).setHeightInPoints(30);
			s.getRow(2).setZeroHeight(true);
			s.setColumnHidden(1, true);
			// Offsets of 10 and 20 points in EMUs sit in hidden column 1 and in row 2, which is 30
			// points high but hidden.
			s.createDrawingPatriarch().createSimpleShape(new XSSFClientAnchor(10 * 12700, 20 * 12700, 0, 0, 1, 2, 4, 6));
			wb.write(out);
		}
		Workbook2 m = new Workbook2();
		m.readXLSX(new ByteArrayInputStream(out.toByteArray()));
		out.reset();
		m.writeXLSX(out);
		try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(out.toByteArray())))
		{
			XSSFClientAnchor a = (XSSFClientAnchor) wb.getSheetAt(0).getDrawingPatriarch().getShapes().get(0).getAnchor();
			// After the round trip the offsets still read 10 and 20 points, though their cells
			// have zero size.
			assertEquals(10, a.getDx1() / 12700.0, 0.1);
			assertEquals(20, a.getDy1() / 12700.0, 0.1);
		}
		m.setRowHidden(2, 2, false);
		// Once row 2 shows, Y1 is rows 0 and 1 in twips over 20, plus the 20-point offset kept
		// inside row 2.
		assertEquals((m.getRowHeight(0) + m.getRowHeight(1)) / 20.0 + 20, m.getObject(0).getPos().getY1(), 0.1);
	}
}
