package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import R.ModelBounds;
import R.RangeRef2;
import R.Workbook2;

/** Formats set through the window's model give the cells what they say. */
class FormatsSetTest
{
	private final Workbook2 m = new View().getBookModel();

	@Test
	void theTextFormatShowsANumber() throws Exception
	{
		m.setNumber(0, 0, 12.5);
		ModelBounds f = m.getCellFormat(0, 0, 0, 0);
		f.setCustomFormat("@");
		m.setCellFormat(f, 0, 0, 0, 0);
		assertEquals("12.5", m.getFormattedText(0, 0));
	}

	@Test
	void wholeColumnsAndRowsFormatCellsEnteredLater() throws Exception
	{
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
		assertEquals(false, m.getCellFormat(100, 4, 100, 4).isFontBold());
	}
}
