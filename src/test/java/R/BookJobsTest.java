/*
 * Tests that drive whole-book operations through Workbook2 and check what other objects see
 * afterwards. One copies sheets, cells and defined names into a second book. One writes a file and
 * attaches a fresh model to it. One looks up a chart sheet's chart through its drawing. One reads
 * where a new chart is anchored after scrolling.
 */
package R;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Whole-book jobs of the API: copying a book, attaching to a file, a chart sheet's chart. */
class BookJobsTest
{
	@Test
	void copyAllToBookMakesTheOtherBookACopy() throws Exception
	{
		Workbook2 src = new Workbook2();
		Workbook dst = new Workbook2().getBook();
		src.getBook().insertSheets(1, 1);
		src.getBook().getSheet(1).setName("Data");
		src.setNumber(1, 2, 1, 7);
		// The formula on sheet 0 refers to Data!B3, which setNumber(1, 2, 1, 7) filled with 7
		// (sheet 1, row 2, column 1), so after the copy it must give 14.
		src.setEntry(0, 0, 0, "=Data!B3*2");
		src.setDefinedName("Seven", "Data!$B$3");
		dst.getSheet(0).setText(5, 5, "old");
		src.copyAllToBook(dst);
		assertEquals("Sheet1 Data", dst.getSheet(0).getName() + " " + dst.getSheet(1).getName());
		assertEquals(14, dst.getSheet(0).getNumber(0, 0, true));
		assertEquals("Data!$B$3", dst.getDefinedName("Seven", 0, 0));
		// dst had text at row 5, column 5 before the copy, and a last row of 0 means that row is
		// no longer there.
		assertEquals(0, dst.getSheet(0).getLastRow(), "the old cells are gone");
	}

	@Test
	void attachShowsTheBookOfAFile(@TempDir Path dir) throws Exception
	{
		Workbook2 saved = new Workbook2(), m = new Workbook2();
		saved.setNumber(0, 3, 2, 42);
		String file = dir.resolve("b.xls").toString();
		// attach must read the book back from the written file, so the 42 at row 3, column 2 of
		// sheet 0 has to come through.
		saved.write(file, (short) 11);
		m.attach(file);
		assertEquals(42, m.getNumber(0, 3, 2));
	}

	@Test
	void aChartSheetsChartIsTheOneShapeOfItsDrawing() throws Exception
	{
		Sheet sheet = new Workbook2().sheetImpl();
		sheet.initChartSheet();
		// Before any shape is added to the drawing, the lookup gives null rather than failing.
		assertNull(sheet.getChartSheetFcChartImpl());
		ChartObject chart = new ChartObject(sheet, new CellAnchor());
		sheet.getDrawingImpl().addShape(chart);
		assertSame(chart, sheet.getChartSheetFcChartImpl());
	}

	@Test
	void aChartMovedOntoASheetIsPlacedAtTheFirstCellShown() throws Exception
	{
		Workbook2 m = new Workbook2();
		m.setTopRow(20);
		m.setLeftCol(3);
		CellAnchor a = (CellAnchor)m.getSSView().getDefaultFCChartClientAnchor();
		// With row 20 and column 3 as the first shown, the anchor starts there and ends at row 35,
		// column 11, a span of 15 rows and 8 columns.
		assertEquals("20,3 35,11", a.getRow1() + "," + a.getCol1() + " " + a.getRow2() + "," + a.getCol2());
	}
}
