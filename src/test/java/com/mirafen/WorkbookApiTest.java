/*
 * Tests the Workbook2 calls a program makes: entering and reading values on two sheets,
 * out-of-range cells, ranges and sheets that throw CellException with code 7 and change nothing,
 * inserting, deleting, naming, protecting, moving and copying sheets, the sheet as tab-separated
 * text, and converting between cells and twips. One test times a bulk array entry and text export
 * on a protected sheet at two sizes, to show the cost grows with the rows rather than with their
 * square.
 */
package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;

import org.junit.jupiter.api.Test;

import R.ModelBounds;
import R.Workbook2;

/**
 * The public API jobs of the core, through the model that the window's view holds.
 */
class WorkbookApiTest
{
	/**
	 * JUnit gives each test a new instance and so a fresh model.
	 */
	private final Workbook2 m = new View().getBookModel();

	@Test
	void entersAndReadsValuesOnTwoSheets() throws Exception
	{
		// Calls with one more index take the sheet first; the shorter forms act on the current
		// sheet, 0 here.
		m.setNumSheets(2);
		m.setNumber(0, 0, 2.5);
		m.setText(0, 1, 0, "hello");
		m.setLogical(1, 2, 2, true);
		m.setEntry(1, 3, 3, "12.5");
		m.setEntry(0, 5, 0, "#N/A");
		assertEquals(2.5, m.getNumber(0, 0));
		assertEquals("hello", m.getText(0, 1, 0));
		assertEquals("TRUE", m.getFormattedText(1, 2, 2));
		assertEquals("12.5", m.getEntry(1, 3, 3));
		assertEquals(12.5, m.getNumber(1, 3, 3));
		assertEquals(m.getType(0, 0), m.getType(1, 3, 3));
		assertFalse(m.getType(0, 1, 0) == m.getType(0, 0));
		assertEquals("#N/A", m.getEntry(5, 0));
		assertEquals("", m.getEntry(1, 0, 0));
		// Row 1048575 and column 16383 are the last valid indices; one past either throws below.
		m.setText(1048575, 16383, "far");
		m.setEntry(4, 1, "'12");
		assertEquals("far", m.getEntry(1048575, 16383));
		assertEquals("'12", m.getEntry(4, 1));
		assertEquals(m.getType(0, 1, 0), m.getType(4, 1), "a quoted number is text");

		// The arguments are sheet 1, rows 10 to 11 and columns 0 to 1, filled row by row, so
		// back[1] holds row 11: 3 and 4.
		m.copyDataFromArray(1, 10, 0, 11, 1, new double[][] { { 1, 2 }, { 3, 4 } });
		double[][] back = new double[2][2];
		m.copyDataToArray(1, 10, 0, 11, 1, back);
		assertArrayEquals(new double[] { 3, 4 }, back[1]);

		// Row 1048576, column 16384, a reference to row 0 and sheet 5 of two are all out of range.
		assertThrows(CellException.class, () -> m.setNumber(1048576, 0, 1));
		assertThrows(CellException.class, () -> m.getEntry(0, 16384));
		assertThrows(CellException.class, () -> m.getEntry("A0"));
		assertThrows(CellException.class, () -> m.setNumber(5, 0, 0, 1));
		// a bad cell or range, or an array smaller than the range, gives code 7 and changes nothing
		assertEquals(7, assertThrows(CellException.class, () -> m.getType(-1, 0)).getErrorCode());
		assertEquals(7, assertThrows(CellException.class, () -> m.clearCell(-1, -1)).getErrorCode());
		// A one-row array is smaller than the two-row range, so nothing is copied; the check at
		// the end finds row 10 on sheet 1 still holding 1.
		assertEquals(7, assertThrows(CellException.class, () -> m.copyDataFromArray(1, 10, 0, 11, 1, new double[][] { { 5, 6 } })).getErrorCode());
		assertEquals(7, assertThrows(CellException.class, () -> m.setCellFormat(m.getCellFormat(), -1, 0, 0, 0)).getErrorCode());
		assertEquals(7, assertThrows(CellException.class, () -> m.setCellFormat(m.getCellFormat(), 0, -1, 0, 0, 0, 0)).getErrorCode());
		// a bad sheet in the range, before the good one changes
		ModelBounds f = m.getCellFormat();
		f.setFontItalic(true);
		// The sheet range 0 to 2 takes in sheet 2, which does not exist, so sheet 0's A1 is not
		// made italic.
		assertEquals(7, assertThrows(CellException.class, () -> m.setCellFormat(f, 0, 0, 0, 2, 0, 0)).getErrorCode());
		assertFalse(m.getCellFormat(0, 0, 0, 0).isFontItalic());
		assertEquals(7, assertThrows(CellException.class, () -> m.getCellFormat(f, 0, 0, 0, 2, 0, 0)).getErrorCode());
		assertEquals(1, m.getNumber(1, 10, 0));
	}

	@Test
	void aProtectedSheetAndTheWholeSheetAsTextTakeTimeByTheRowsNotTheirSquare() throws Exception
	{
		long[] took = new long[5];
		for (int i = 0; i < 5; i++)
		{
			int rows = i < 3 ? 4000 : 40000;                // the first run warms up; the faster of two counts
			Workbook2 b = new View().getBookModel();
			ModelBounds f = b.getCellFormat();
			// The column is unlocked so the protected sheet still takes the array entry.
			f.setLocked(false);
			b.setCellFormat(f, 0, 0, rows - 1, 0);
			b.setSheetProtection(0, true, null, 0);
			long t = System.nanoTime();
			b.copyDataFromArray(0, 0, 0, rows - 1, 0, new double[rows][1]);
			// Each row gives "0" and CR LF, three characters, so the length is rows times 3; the
			// full-sheet range stops at the last used column.
			assertEquals(rows * 3, b.getTabbedText(0, 0, 1048575, 16383, false).length());
			took[i] = System.nanoTime() - t;
		}
		// ten times the rows take about ten times as long, not a hundred
		assertTrue(Math.min(took[3], took[4]) < Math.min(took[1], took[2]) * 40, took[1] + " " + took[3]);
	}

	@Test
	void insertsDeletesAndNamesSheets() throws Exception
	{
		m.setNumSheets(3);
		m.setSheetName(2, "Data");
		m.setNumber(2, 0, 0, 7);
		// Two sheets go in before index 0, so Data moves from index 2 to 4.
		m.insertSheets(0, 2);
		assertEquals(5, m.getNumSheets());
		assertEquals("Data", m.getSheetName(4));
		assertEquals(7, m.getNumber(4, 0, 0));
		// Removes three sheets from index 0, leaving two with Data at index 1; removing two from 0
		// below would leave none.
		m.deleteSheets(0, 3);
		assertEquals(2, m.getNumSheets());
		assertEquals("Data", m.getSheetName(1));
		assertThrows(CellException.class, () -> m.setSheetName(0, "Data"));
		assertThrows(CellException.class, () -> m.setSheetName(0, "a[b]"));
		assertThrows(CellException.class, () -> m.deleteSheets(0, 2), "a book keeps a sheet");
		// While the book is protected with "pw", adding sheets fails, and unprotecting needs that
		// same password.
		m.setBookProtection(true, "pw", 0);
		assertThrows(CellException.class, () -> m.insertSheets(0, 1));
		assertThrows(CellException.class, () -> m.setBookProtection(false, "no", 0));
		m.setBookProtection(false, "pw", 0);

		m.setSheet(1);
		assertEquals(1, m.getSheet());
		// With sheets 0 and 1 both selected, the next entry on the current sheet is written to
		// both, so sheet 0 gets 9.
		m.setSheetSelected(0, true);
		assertTrue(m.isSheetSelected(0) && m.isSheetSelected(1));
		m.setNumber(3, 3, 9);
		assertEquals(9, m.getNumber(0, 3, 3));
	}

	@Test
	void movesAndCopiesTheSelectedSheets() throws Exception
	{
		m.setNumSheets(3);
		m.setSheetName(2, "Data");
		m.setSheet(2);
		m.setNumber(0, 0, 5);
		m.setColWidth(1, 1, 4000, false);
		m.setSheet(0);
		m.setFormula(0, 0, "Data!A1*2");
		m.setSheet(2);
		// Moves the current sheet, Data, to index 0, pushing Sheet1 to index 1.
		m.moveSheet(0);
		assertEquals("Data", m.getSheetName(0));
		assertEquals("Sheet1", m.getSheetName(1));
		assertEquals(10, m.getNumber(1, 0, 0), "formulas keep naming the moved sheet");
		m.setSheet(0);
		// The copy of Data goes to index 3 with " (2)" added to its name and keeps its values and
		// column widths.
		m.copySheet(3);
		assertEquals("Data (2)", m.getSheetName(3));
		assertEquals(5, m.getNumber(3, 0, 0));
		m.setSheet(3);
		assertEquals(4000, m.getColWidth(1));
		assertThrows(CellException.class, () -> m.moveSheet(9));
	}

	@Test
	void theSheetAsTextAndTwipsOfARange() throws Exception
	{
		// the whole sheet as text stops at the last used row and column
		m.setText(2, 1, "x");
		m.setSelection(0, 0, 1048575, 16383);
		// Rows 0 to 2 and columns 0 to 1: each row is two cells split by a tab and ended by CR LF,
		// with x in row 2, column 1.
		assertEquals("\t\r\n\t\r\n\tx\r\n", m.getClip());
		m.setRowHeight(4, 600);
		// twips of a range and the cell at a place in twips
		Rectangle tw = new Rectangle();
		// The rectangle for row 4, column 2 comes back in twips with the 600 height just set; a
		// point 10 twips inside maps back to that cell.
		m.rangeToTwips(4, 2, 4, 2, tw);
		assertEquals(600, tw.height);
		assertEquals(4, m.twipsToRC(tw.x + 10, tw.y + 10).getRow());
		assertEquals(2, m.twipsToRC(tw.x + 10, tw.y + 10).getCol());
	}

}
