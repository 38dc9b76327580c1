package R;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import com.mirafen.CellException;

class WorkbookSheetsTest
{
	@Test
	void insertDeleteRename() throws Exception
	{
		Workbook book = new Workbook(null);
		assertEquals(1, book.getSheetCount());
		book.insertSheets(0, 2);
		assertEquals("Sheet2 Sheet3 Sheet1", names(book));
		Sheet last = book.getSheet(2);
		book.getSheet(0).setName("Data");
		assertThrows(CellException.class, () -> book.getSheet(1).setName("data"));
		assertThrows(CellException.class, () -> book.getSheet(1).setName("a:b"));
		book.deleteSheets(0, 2);
		assertSame(last, book.getSheet(0));
		assertEquals(0, last.getSheetNumber());
		assertThrows(CellException.class, () -> book.deleteSheets(0, 1));
		book.setNumSheets(3);
		assertEquals("Sheet1 Sheet2 Sheet3", names(book));
		book.setProtection(true, "pw", 0);
		assertThrows(CellException.class, () -> book.checkProhibited(Integer.MIN_VALUE));
		assertThrows(CellException.class, () -> book.setProtection(false, "no", 0));
		book.setProtection(false, "pw", 0);
		book.checkProhibited(Integer.MIN_VALUE);
	}

	private static String names(Workbook book)
	{
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < book.getSheetCount(); i++)
			b.append(i > 0 ? " " : "").append(book.getSheet(i).getName());
		return b.toString();
	}
}
