package R;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import text.collation.CellValue;
import text.collation.FormatBuffer;
import text.collation.LocaleInfo;

class WorkbookCellsTest
{
	@Test
	void storesEachValueTypeOnTwoSheets() throws Exception
	{
		Workbook book = new Workbook(null);
		book.insertSheets(1, 1);
		Sheet s1 = book.getSheet(0), s2 = book.getSheet(1);
		s1.setNumber(0, 0, 1.5);
		s1.setText(1048575, 16383, "far");
		s1.setEntry(2, 0, "TRUE");
		s1.setEntry(3, 0, "#DIV/0!");
		s2.setNumber(0, 0, -2);
		s2.setEntry(1, 1, "12.25", book.getGroup().getBasicLocaleInfo(LocaleInfo.eInvariant));
		s2.setEntry(2, 1, "'12");
		s2.setEntry(3, 1, "=Sheet1!$A$1");

		assertEquals(CellValue.eNumber, s1.getType(0, 0));
		assertEquals(1.5, s1.getNumber(0, 0, false));
		assertEquals("far", s1.getFormattedText(1048575, 16383));
		assertEquals(CellValue.eLogical, s1.getType(2, 0));
		assertEquals("TRUE", s1.getFormattedText(2, 0));
		assertEquals(CellValue.eError, s1.getType(3, 0));
		assertEquals("#DIV/0!", s1.getFormattedText(3, 0));
		assertEquals(-2, s2.getNumber(0, 0, false));
		assertEquals(12.25, s2.getNumber(1, 1, false));
		assertEquals(CellValue.eText, s2.getType(2, 1));
		assertEquals("'12", s2.getEntry(2, 1));
		assertEquals("=Sheet1!$A$1", s2.getEntry(3, 1));
		assertEquals(CellValue.eEmpty, s2.getType(1048575, 16383));
		FormatBuffer b = new FormatBuffer();
		s2.getText(1, 1, false, b);
		assertEquals("12.25", b.toString());
		assertEquals(1048575, s1.getLastRow());
		assertEquals(1, s2.getLastCol());

		SheetCellIterator it = new SheetCellIterator(book);
		StringBuilder seen = new StringBuilder();
		for (boolean more = it.getFirst(); more; more = it.getNext())
			seen.append(it.m_nSheet).append(':').append(it.m_nRow).append(',').append(it.m_nCol).append(' ');
		assertEquals("0:0,0 0:2,0 0:3,0 0:1048575,16383 1:0,0 1:1,1 1:2,1 1:3,1 ", seen.toString());

		s1.setText(1048575, 16383, null);
		assertNull(s1.getCell(1048575, 16383));
		assertEquals(3, s1.getLastRow());
	}

	@Test
	void rowAndColumnSizesSplitAndJoinRuns()
	{
		Sheet s = new Workbook(null).getSheet(0);
		s.setColWidth(2, 5, 3000, false);
		s.setColWidth(4, 8, 1000, false);
		s.setColHidden(3, 3, true);
		assertEquals(2304, s.getColWidth(1));
		assertEquals(3000, s.getColWidth(2));
		assertEquals(0, s.getColWidth(3));
		assertEquals(1000, s.getColWidth(4));
		assertEquals(1000, s.getColWidth(8));
		assertEquals(2304, s.getColWidth(9));
		s.setColHidden(3, 3, false);
		assertEquals(3000, s.getColWidth(3));
		s.setRowHeight(10, 10, 0, true, false);
		assertEquals(true, s.isRowHidden(10));
	}
}
