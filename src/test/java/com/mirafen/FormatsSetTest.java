/*
 * Checks number formats and fonts set through the book model of a new View: the text format,
 * formats picked up from typed entries, clearing an entry, and formats on whole rows and columns
 * that reach cells entered later. Under JUnit's default lifecycle each test gets a new instance
 * and so a model of its own.
 */
package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import R.FormatImpl;
import R.ModelBounds;
import R.RangeRef2;
import R.Workbook2;
import text.collation.CellValue;

/** Formats set through the window's model give the cells what they say. */
class FormatsSetTest
{
	private final Workbook2 m = new View().getBookModel();

	@Test
	void theTextFormatShowsANumberAndKeepsAnEntryAsTyped() throws Exception
	{
		m.setNumber(0, 0, 12.5);
		ModelBounds f = m.getCellFormat(0, 0, 0, 0);
		f.setCustomFormat("@");
		m.setCellFormat(f, 0, 0, 0, 0);
		// Applying @ leaves the stored number showing as 12.5; only the next entry, 007, is kept
		// as text with its leading zeros.
		assertEquals("12.5", m.getFormattedText(0, 0));
		m.setEntry(0, 0, "007");
		assertEquals("007", m.getFormattedText(0, 0));
		assertEquals(CellValue.eText, m.getType(0, 0));
	}

	@Test
	void typedPercentsDatesAndThousandsReadBackTheirFormat() throws Exception
	{
		m.setEntry(0, 0, "12%");
		m.setEntry(1, 0, "1/15/2024");
		m.setEntry(2, 0, "1,234");
		// Each typed entry gives its cell a matching format: 12% gets 0%, 1,234 gets #,##0, and
		// the date shows as it was typed.
		assertEquals("0%", m.getCellFormat(0, 0, 0, 0).getCustomFormat());
		assertEquals(m.getFormattedText(1, 0), "1/15/2024");
		assertEquals(6, m.getCellFormat(1, 0, 1, 0).getValueFormatType());
		assertEquals("#,##0", m.getCellFormat(2, 0, 2, 0).getCustomFormat());
	}

	@Test
	void anEmptyEntryClearsTheValueAndKeepsTheFormat() throws Exception
	{
		m.setNumber(0, 0, 5);
		ModelBounds f = m.getCellFormat(0, 0, 0, 0);
		f.setFontBold(true);
		f.setCustomFormat("0.00");
		m.setCellFormat(f, 0, 0, 0, 0);
		// An empty entry removes the value but not the format, so a later 3 shows as 3.00, still
		// bold.
		m.setEntry(0, 0, "");
		assertEquals("", m.getFormattedText(0, 0));
		assertTrue(m.getCellFormat(0, 0, 0, 0).isFontBold());
		m.setEntry(0, 0, "3");
		assertEquals("3.00", m.getFormattedText(0, 0));
	}

	@Test
	void wholeColumnsAndRowsFormatCellsEnteredLater() throws Exception
	{
		// Columns C and D (2 and 3) get bold over every row, and row 8 (7) gets italic over every
		// column, before any entry exists.
		ModelBounds f = m.getCellFormat(0, 2, RangeRef2.MAX_ROW, 3);
		f.setFontBold(true);
		m.setCellFormat(f, 0, 2, RangeRef2.MAX_ROW, 3);
		f = m.getCellFormat(7, 0, 7, RangeRef2.MAX_COL);
		f.setFontItalic(true);
		m.setCellFormat(f, 7, 0, 7, RangeRef2.MAX_COL);
		m.setEntry(100, 3, "later");
		m.setEntry(7, 50, "later");
		assertTrue(m.getCellFormat(100, 3, 100, 3).isFontBold());
		assertTrue(m.getCellFormat(7, 50, 7, 50).isFontItalic());
		// Column E, next to the bold columns, stays plain.
		assertEquals(false, m.getCellFormat(100, 4, 100, 4).isFontBold());
		assertTrue(m.getCellFormat(7, 3, 7, 3).isFontBold(), "the row's italic crosses the bold column");
		f = m.getCellFormat(0, 6, RangeRef2.MAX_ROW, 6);
		f.setCustomFormat("0.00");
		m.setCellFormat(f, 0, 6, RangeRef2.MAX_ROW, 6);
		m.setEntry(200, 6, "5");
		assertEquals("5.00", m.getFormattedText(200, 6));
		// G8 lies in both the italic row and the 0.00 column, and it keeps the column's number
		// format.
		assertEquals("0.00", m.getCellFormat(7, 6, 7, 6).getCustomFormat());
		f = m.getCellFormat(14, 3, 14, 3);
		f.setFontItalic(true);
		m.setCellFormat(f, 14, 3, 14, 3);
		// Italic set on D15 alone adds to the column's bold instead of replacing it.
		assertTrue(m.getCellFormat(14, 3, 14, 3).isFontBold() && m.getCellFormat(14, 3, 14, 3).isFontItalic());
		m.clearRange(14, 3, 15, 3, (short) 1);
		m.clearRange(0, 2, RangeRef2.MAX_ROW, 2, (short) 1);
		// The clear removed bold from D15:D16 and from all of column C, while D17, outside the
		// cleared cells, keeps the column's bold.
		assertEquals(false, m.getCellFormat(14, 3, 15, 3).isFontBold());
		assertEquals(false, m.getCellFormat(300, 2, 300, 2).isFontBold());
		assertTrue(m.getCellFormat(16, 3, 16, 3).isFontBold());
	}

	@Test
	void aFormattedColumnPastTheUsedCellsMakesARangeMixed() throws Exception
	{
		m.setEntry(0, 0, "a");
		ModelBounds f = m.getCellFormat(0, 5, RangeRef2.MAX_ROW, 5);
		f.setFontBold(true);
		m.setCellFormat(f, 0, 5, RangeRef2.MAX_ROW, 5);
		// Only A1 holds a value, yet A1:U21 crosses the bold column F, so bold reads as undefined
		// for the range.
		assertTrue(m.getCellFormat(0, 0, 20, 20).isUndefined((short) FormatImpl.eBold));
	}
}
