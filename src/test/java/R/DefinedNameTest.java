/*
 * Tests defined names. It covers which names are valid and setting, reading, replacing and
 * deleting names through Workbook2 with lookups that ignore case. It also covers reaching a cell
 * by reference text or by name, and the new name given when a copy clashes. Failed lookups throw
 * CellException and leave the name count unchanged.
 */
package R;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.mirafen.CellException;

import text.collation.CollationSpec;

class DefinedNameTest {
	private final CollationSpec group = new CollationSpec();

	@Test
	void nameRules() {
		for (String ok : new String[] { "Sales", "_x", "a.b1", "\\x", "ABCD1", "Q1_2" })
			assertTrue(DefinedName.isValidName(group, ok), ok);
		// Rejected: the empty string, text that reads as an A1 or R1C1 cell reference in any case
		// (A1, $B$2, xfd1048576, RC, R1C1, rc2), a leading digit or dot, and spaces or hyphens.
		for (String bad : new String[] { "", "A1", "$B$2", "xfd1048576", "RC", "R1C1", "rc2", "1x", "a b", "a-b", ".x" })
			assertFalse(DefinedName.isValidName(group, bad), bad);
	}

	@Test
	void setGetDeleteThroughWorkbook2() throws CellException {
		Workbook2 wb = new Workbook2();
		wb.setDefinedName("Rng", "Sheet1!$A$1:$B$2");
		wb.setDefinedName("Here", "=B2");
		assertEquals(2, wb.getDefinedNameCount());
		assertEquals("Sheet1!$A$1:$B$2", wb.getDefinedName("rng"));
		// Positions are 1-based in the order the names were set, so the second name set, Here, is
		// at 2 and moves to 1 once Rng is deleted.
		assertEquals("Here", wb.getDefinedName(2));
		// A relative reference moves with the cell it is read from.
		wb.setActiveCell(2, 2);
		// =B2 was set with the active cell at (0, 0), so read from (2, 2) it moves two rows and
		// two columns, from B2 to D4.
		assertEquals("Sheet1!D4", wb.getDefinedName("Here"));
		// Setting an existing name again replaces its reference without adding a second name, and
		// a reference with no sheet gets Sheet1.
		wb.setDefinedName("Rng", "$C$3");
		assertEquals(2, wb.getDefinedNameCount());
		assertEquals("Sheet1!$C$3", wb.getDefinedName("Rng"));
		wb.deleteDefinedName("RNG");
		assertEquals(1, wb.getDefinedNameCount());
		assertEquals("Here", wb.getDefinedName(1));
		assertThrows(CellException.class, () -> wb.getDefinedName("Rng"));
		assertThrows(CellException.class, () -> wb.deleteDefinedName("Rng"));
		// A name that reads as a cell reference and a reference to a missing sheet both throw, and
		// neither adds a name, so the count stays 1.
		assertThrows(CellException.class, () -> wb.setDefinedName("A1", "$A$1"));
		assertThrows(CellException.class, () -> wb.setDefinedName("X", "Nowhere!$A$1"));
		assertEquals(1, wb.getDefinedNameCount());
	}

	@Test
	void referenceTextAndNamesGiveCells() throws CellException {
		Workbook2 wb = new Workbook2();
		wb.setEntry("Sheet1!C2", "7");
		wb.setDefinedName("Cell", "$C$2");
		assertEquals("7", wb.getEntry(1, 2));
		assertEquals("7", wb.getEntry("cell"));
		assertThrows(CellException.class, () -> wb.getEntry("A0"));
		assertThrows(CellException.class, () -> wb.getEntry("Other!A1"));
	}

	@Test
	void clashIsRenamedOnCopy() throws CellException {
		Workbook book = new Workbook(group);
		book.initBook();
		for (String name : new String[] { "X", "X_2", "Rate.7" })
			book.setDefinedName(name, "$A$1", book.getSheet(0), 0, 0);
		// A clashing X_2 becomes X_3, with its numeric suffix raised rather than a second suffix
		// added. Rate.7, whose digits follow a dot, gets _2 added. Free, which is not in the book,
		// keeps its name.
		assertEquals("X_3", copyInto(book, "X_2"));
		assertEquals("Rate.7_2", copyInto(book, "Rate.7"));
		assertEquals("Free", copyInto(book, "Free"));
	}

	private String copyInto(Workbook book, String name) throws CellException {
		// The source comes from a separate new book, so only book holds the names it can clash
		// with, and dst is made at the next position after book's existing names.
		DefinedName src = new Workbook(group).makeDefinedName(0);
		src.setName(name);
		DefinedName dst = book.makeDefinedName(book.getDefinedNameCount());
		dst.copy(src, new CopyContext());
		return dst.getName();
	}
}
