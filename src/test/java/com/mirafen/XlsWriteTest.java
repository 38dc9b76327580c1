/*
 * Saves books through writeToBlob and reads each blob back into a fresh View's model via
 * readFromBlob. Two tests also open the blob with POI's HSSFWorkbook, so both readers must agree
 * on cells, formulas, names, formats, merges, panes and long strings. The last test writes a range
 * under different WriteOptions codes and compares the text.
 */
package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.STCellType;

import R.ModelBounds;
import R.WriteOptions;
import R.Workbook2;

/**
 * Saving a book as Excel 97 and reading it back, with this program and with POI; saving a range
 * as text.
 */
class XlsWriteTest
{
	private final Workbook2 m = new View().getBookModel();

	// a formula with text as its value and a function Excel 97 lacks is saved as its value
	@Test
	void savesATextFormulaExcel97CannotHold() throws Exception
	{
		ByteArrayOutputStream xlsx = new ByteArrayOutputStream();
		try (XSSFWorkbook wb = new XSSFWorkbook())
		{
			XSSFCell c = wb.createSheet("S").createRow(0).createCell(0);
			c.setCellFormula("CONCAT(\"a\",\"b\")");
			// Marking the cell STR with cached value ab gives the formula a stored text result for
			// readXLSX to carry over.
			c.getCTCell().setT(STCellType.STR);
			c.getCTCell().setV("ab");
			wb.write(xlsx);
		}
		m.readXLSX(new ByteArrayInputStream(xlsx.toByteArray()));
		Workbook2 back = new View().getBookModel();
		// Read back from the Excel 97 blob, the cell shows ab, the stored result.
		back.readFromBlob(m.writeToBlob());
		assertEquals("ab", back.getText(0, 0));
	}

	@Test
	void writesBookThatBothReadersRead() throws Exception
	{
		// Adds one sheet at index 1, so the formula and the name have a second sheet to point at.
		m.insertSheets(1, 1);
		m.setSheetName(1, "Data x");
		// This overload takes the sheet index first, placing 7 in A1 of 'Data x'.
		m.setNumber(1, 0, 0, 7);
		m.setSheet(0);
		m.setDefinedName("Rate", "'Data x'!$A$1*2");
		m.setNumber(0, 1, 1.5);
		m.setText(1, 1, "text ü");
		// Evaluates to 7 + 14 = 21, the value both readers check below.
		m.setFormula(0, 0, "'Data x'!A1+Rate");
		// B1 is 1.5, so IF takes its text branch and A2 shows big.
		m.setFormula(1, 0, "IF(B1>1,\"big\",SUM(B1:B3))");
		ModelBounds f = m.getCellFormat(0, 1, 0, 1);
		f.setFontBold(true);
		f.setCustomFormat("0.000");
		f.setTopBorder((short) 1);
		m.setCellFormat(f, 0, 1, 0, 1);
		m.setColWidth(3, 20 * 256);
		ModelBounds merge = m.getCellFormat(4, 0, 5, 1);
		merge.setMergeCells(true);
		m.setCellFormat(merge, 4, 0, 5, 1);
		// One fixed row shows up as a split of 1 in the sheet's view info and as POI's horizontal
		// split position.
		m.setFixedRows(0, 1);
		byte[] blob = m.writeToBlob();

		Workbook2 back = new View().getBookModel();
		assertEquals(11, back.readFromBlob(blob));
		assertEquals("Data x", back.getSheetName(1));
		back.setSheet(0);
		assertEquals(21, back.getNumber(0, 0));
		assertEquals("='Data x'!A1+Rate", back.getFormula(0, 0));
		assertEquals("=IF(B1>1,\"big\",SUM(B1:B3))", back.getFormula(1, 0));
		assertEquals("big", back.getText(1, 0));
		assertEquals("text ü", back.getText(1, 1));
		// The custom format 0.000 shows B1's 1.5 as 1.500.
		assertEquals("1.500", back.getFormattedText(0, 1));
		ModelBounds g = back.getCellFormat(0, 1, 0, 1);
		assertTrue(g.isFontBold());
		assertEquals(1, g.getTopBorder());
		assertEquals(20 * 256, back.getColWidth(3));
		assertTrue(back.getCellFormat(5, 1, 5, 1).isMergeCells());
		// the reader keeps the pane in the book's own window
		assertEquals(1, back.getBook().getSheet(0).getHeadlessSheetViewInfo().getSplitY());

		try (HSSFWorkbook wb = new HSSFWorkbook(new ByteArrayInputStream(blob)))
		{
			HSSFSheet s = wb.getSheetAt(0);
			assertEquals("'Data x'!A1+Rate", s.getRow(0).getCell(0).getCellFormula());
			assertEquals(21, s.getRow(0).getCell(0).getNumericCellValue());
			assertEquals("IF(B1>1,\"big\",SUM(B1:B3))", s.getRow(1).getCell(0).getCellFormula());
			assertEquals("big", s.getRow(1).getCell(0).getStringCellValue());
			assertEquals("'Data x'!$A$1*2", wb.getName("Rate").getRefersToFormula());
			HSSFCell b1 = s.getRow(0).getCell(1);
			assertEquals("0.000", b1.getCellStyle().getDataFormatString());
			assertTrue(wb.getFontAt(b1.getCellStyle().getFontIndex()).getBold());
			// Top border code 1 is what POI reads as THIN.
			assertEquals(BorderStyle.THIN, b1.getCellStyle().getBorderTop());
			assertEquals("text ü", s.getRow(1).getCell(1).getStringCellValue());
			assertEquals(20 * 256, s.getColumnWidth(3));
			// Rows 4 to 5 and columns 0 to 1 are A5:B6 in A1 notation.
			assertEquals("A5:B6", s.getMergedRegion(0).formatAsString());
			assertEquals(1, s.getPaneInformation().getHorizontalSplitPosition());
		}
	}

	@Test
	void longStringsGoOnInContinueRecords() throws Exception
	{
		// Each text is too long for one record: 5000 two-byte characters and 9000 one-byte ones,
		// so the writer spreads them over continue records that both readers must join.
		String wide = "\u0416".repeat(5000), narrow = "x".repeat(9000);
		m.setText(0, 0, wide);
		m.setText(1, 0, narrow);
		byte[] blob = m.writeToBlob();
		Workbook2 back = new View().getBookModel();
		back.readFromBlob(blob);
		assertEquals(wide, back.getText(0, 0));
		assertEquals(narrow, back.getText(1, 0));
		try (HSSFWorkbook wb = new HSSFWorkbook(new ByteArrayInputStream(blob)))
		{
			assertEquals(narrow, wb.getSheetAt(0).getRow(1).getCell(0).getStringCellValue());
		}
	}

	@Test
	void writesRangeAndSheetAsText() throws Exception
	{
		m.setNumber(0, 0, 2);
		m.setFormula(0, 1, "A1*3");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		m.write(out, 0, 0, 0, 0, 0, 1, new WriteOptions((short) 3));
		// With options 3, A1:B1 is written as formula text, tab-separated, with a CRLF ending, in
		// ISO-8859-1.
		assertEquals("2\t=A1*3\r\n", out.toString("ISO-8859-1"));
		out.reset();
		m.write(out, 0, 0, 0, 0, 0, 1, (short) 16);
		// Code 16 writes UTF-16LE with a byte order mark, and B1's value 6 instead of its formula.
		assertEquals("\uFEFF2\t6\r\n", out.toString("UTF-16LE"));
		// Options 6 give the values again, as single bytes.
		assertEquals("2\t6\r\n", new String(m.writeToBlob(new WriteOptions((short) 6)), "ISO-8859-1"));
	}
}
