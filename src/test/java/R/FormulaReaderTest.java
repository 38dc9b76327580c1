package R;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

/**
 * The rules of reading a file's formula tokens: offsets of shared formulas, whole columns,
 * the one-argument SUM, 3-D references through the external sheet table, and formulas the
 * engine cannot read.
 */
class FormulaReaderTest
{
	private final Workbook book = new Workbook(null);
	private final FormulaReader reader = new FormulaReader(book);

	private Formula.Token[] read(int... bytes)
	{
		byte[] b = new byte[bytes.length];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) bytes[i];
		Formula f = reader.readFormula(b, 0, b.length, b.length, book.getSheet(0), 5, 2, 8192);
		return f == null ? null : f.getTokens();
	}

	@Test
	void referencesAndAttributes()
	{
		// a shared formula's reference: one row up, one column right, both relative
		Formula.Token t = read(0x2c, 0xff, 0xff, 0x01, 0xc0)[0];
		assertArrayEquals(new int[] { -1, 1, -1, 1 }, t.m_rc);
		assertArrayEquals(new boolean[4], t.m_abs);
		// a cell's relative reference is kept as the offset from the cell (5, 2)
		assertArrayEquals(new int[] { -5, -2, -5, -2 }, read(0x24, 0, 0, 0, 0xc0)[0].m_rc);
		// a no-memory sub-expression's four unused bytes and length come before its tokens
		assertArrayEquals(new int[] { -5, -2, -5, -2 }, read(0x28, 0, 0, 0, 0, 5, 0, 0x24, 0, 0, 0, 0xc0)[0].m_rc);
		// $B$1:$B$65536 is the whole column B, then the one-argument SUM of it
		Formula.Token[] sum = read(0x25, 0, 0, 0xff, 0xff, 1, 0, 1, 0, 0x19, 0x10, 0, 0);
		assertArrayEquals(new int[] { 0, 1, 1048575, 1 }, sum[0].m_rc);
		assertEquals("SUM", sum[1].m_text);
		assertEquals(1, sum[1].m_argc);
	}

	@Test
	void otherSheetsAndUnknownFunctions() throws Exception
	{
		book.insertSheets(1, 1);
		reader.readSupBook(true, false, null, null);
		reader.readExternSheet(0, 1, 1, 0, 0);
		reader.readExternSheet(0, 0, 1, 1, 0);
		assertSame(book.getSheet(1), read(0x3a, 0, 0, 0, 0, 0, 0)[0].m_sheet);
		// a reference over two sheets and a function outside the file format's table give no formula
		assertNull(read(0x3a, 1, 0, 0, 0, 0, 0));
		assertNull(read(0x1e, 1, 0, 0x42, 1, 54, 0));
	}
}
