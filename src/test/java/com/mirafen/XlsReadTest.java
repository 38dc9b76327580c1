/*
 * Builds Excel 97 books in memory with POI, turns them into bytes and feeds them to the view's
 * model through readFromBlob, then checks what the model shows. One test covers values, formulas
 * across sheets and names, widths, fonts, merges, page breaks and recalculation. One clears a
 * range over a merged area, and one feeds input that is not a book.
 */
package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Name;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.junit.jupiter.api.Test;

import R.Workbook2;

/**
 * Reading an Excel 97 book into the window's model: values, shared strings, formulas (with other
 * sheets, names and shared formulas), formats and sheet settings; then the reader's rules.
 */
class XlsReadTest
{
	/**
	 * JUnit makes a new test instance per method, so each test starts from a fresh View's model.
	 */
	private final Workbook2 m = new View().getBookModel();

	/**
	 * Closes the workbook after writing, so a caller cannot go on using it once it has the bytes.
	 */
	static byte[] bytes(HSSFWorkbook wb) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		wb.close();
		return out.toByteArray();
	}

	@Test
	void readsValuesFormulasAndSheets() throws Exception
	{
		HSSFWorkbook wb = new HSSFWorkbook();
		Sheet s1 = wb.createSheet("First");
		Sheet s2 = wb.createSheet("Data x");
		for (int r = 0; r < 3; r++)
			s1.createRow(r).createCell(1).setCellValue(r + 1.5);
		s1.getRow(0).createCell(0).setCellFormula("SUM(B1:B3)*2");
		s1.getRow(1).createCell(0).setCellValue("text");
		s1.getRow(2).createCell(0).setCellValue(true);
		s2.createRow(0).createCell(0).setCellValue(7);
		Name name = wb.createName();
		name.setNameName("Rate");
		name.setRefersToFormula("'Data x'!$A$1*2");
		Row row = s1.createRow(4);
		row.createCell(0).setCellFormula("'Data x'!A1+Rate");
		row.createCell(1).setCellFormula("IF(B1>1,\"big\",\"small\")");
		s1.setColumnWidth(3, 20 * 256);
		Font bold = wb.createFont();
		bold.setBold(true);
		CellStyle style = wb.createCellStyle();
		style.setFont(bold);
		row.getCell(0).setCellStyle(style);
		s1.addMergedRegion(new CellRangeAddress(6, 7, 0, 1));
		s1.setRowBreak(9);
		wb.setActiveSheet(1);
		wb.setSelectedTab(1);

		// readFromBlob returns 11 for this book, as it does for the book saved in XlsWriteTest.
		assertEquals(11, m.readFromBlob(bytes(wb)));
		assertEquals(2, m.getNumSheets());
		assertEquals("Data x", m.getSheetName(1));
		m.setSheet(0);
		// B1:B3 hold 1.5, 2.5 and 3.5, so A1 = 7.5 * 2 = 15.
		assertEquals(15, m.getNumber(0, 0));
		assertEquals("=SUM(B1:B3)*2", m.getFormula(0, 0));
		assertEquals("text", m.getText(1, 0));
		assertEquals("TRUE", m.getText(2, 0));
		// A5 adds 'Data x'!A1 = 7 to Rate = 7 * 2 = 14, giving 21.
		assertEquals(21, m.getNumber(4, 0));
		assertEquals("='Data x'!A1+Rate", m.getFormula(4, 0));
		assertEquals("big", m.getText(4, 1));
		assertEquals(20 * 256, m.getColWidth(3));
		// The no-argument getCellFormat reads the selection's format, so the one cell is selected
		// first.
		m.setSelection(4, 0, 4, 0);
		assertTrue(m.getCellFormat().isFontBold());
		m.setSelection(6, 0, 6, 0);
		assertTrue(m.getCellFormat().isMergeCells());
		// The break set after zero-based row 9 is reported as 10 when searching from row 0.
		assertEquals(10, m.getNextRowPageBreak(0));
		// the book calculates as before: a new value in B1 changes A1
		m.setNumber(0, 1, 10.5);
		// 10.5 + 2.5 + 3.5 = 16.5, doubled is 33.
		assertEquals(33, m.getNumber(0, 0));
	}

	@Test
	void clearingTheContentsOverAMergedAreaClearsThemAll() throws Exception
	{
		HSSFWorkbook wb = new HSSFWorkbook();
		Row row = wb.createSheet("S").createRow(0);
		row.createCell(0).setCellValue("x");
		row.createCell(3).setCellValue(5);
		wb.getSheetAt(0).addMergedRegion(new CellRangeAddress(0, 1, 0, 1));
		m.readFromBlob(bytes(wb));
		// The range spans the merged A1:B2 and D1; both values go, while the merge stays, as the
		// next lines check.
		m.clearRange(0, 0, 1, 3, (short) 2);
		assertEquals("", m.getEntry(0, 0));
		assertEquals("", m.getEntry(0, 3));
		assertTrue(m.getCellFormat(0, 0, 1, 1).isMergeCells());
	}

	@Test
	void notABookIsRefused() throws Exception
	{
		// Tab-separated text is not a compound file and fails with IOException.
		assertThrows(IOException.class, () -> m.readFromBlob("a\tb\n".getBytes()));
		// a compound file whose book stream breaks off: refused, and the book is a new one again
		POIFSFileSystem fs = new POIFSFileSystem();
		fs.createDocument(new ByteArrayInputStream(new byte[] { 9, 8, 16, 0, 0, 6 }), "Workbook");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		fs.writeFilesystem(out);
		assertThrows(Exception.class, () -> m.readFromBlob(out.toByteArray()));
		assertEquals(1, m.getNumSheets());
		// After the failed read the model holds one sheet again, and the view's sheet is that
		// book's first sheet rather than one left from the broken read.
		assertSame(m.bookImpl().getSheet(0), m.sheetImpl(), "the view shows the book's sheet");
	}
}
