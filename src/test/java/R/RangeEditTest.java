/*
 * Tests range edits through the Workbook2 of a View. It checks that formulas, defined names and
 * row heights follow inserted, deleted, moved, copied and cleared cells. It also covers copy, cut
 * and paste (including tab-separated clip text and paste by flags), sorting by up to three keys,
 * find and replace, and the refusal of ranges off the sheet and of edits on protected sheets.
 * JUnit makes a new instance for each test, so each test starts from a fresh View.
 */
package R;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.mirafen.CellException;
import com.mirafen.FindReplaceInfo;
import com.mirafen.View;

class RangeEditTest
{
	private final View m_view = new View();
	private final Workbook2 m = m_view.getBookModel();

	/**
	 * Fills column col from row 0 down, one entry per string.
	 */
	private void column(int col, String... entries) throws CellException
	{
		for (int r = 0; r < entries.length; r++)
			m.setEntry(r, col, entries[r]);
	}

	@Test
	void insertDeleteMoveCopyAndClearRangesWithFormulasFollowing() throws Exception
	{
		column(0, "1", "2", "3");
		m.setEntry(0, 2, "=A3");
		m.setDefinedName("Last", "$A$3");
		m.insertRange(1, 0, 1, 0, (short) 1);           // cells below A2 go down
		assertEquals("", m.getEntry(1, 0));
		assertEquals("3", m.getEntry(3, 0));
		// C1 pointed at A3, and the one-row shift makes it A4.
		assertEquals("=A4", m.getEntry(0, 2));
		assertEquals("Sheet1!$A$4", m.getDefinedName("Last")); // and the names that refer to them
		m.deleteRange(0, 0, 0, 0, (short) 1);           // and up again
		assertEquals("3", m.getEntry(2, 0));
		assertEquals("=A3", m.getEntry(0, 2));
		// Type 3 inserts a whole column at A, so the 3 moves to B3 and the formula moves to D1 as
		// =B3.
		m.insertRange(0, 0, 0, 0, (short) 3);           // a whole column
		assertEquals("3", m.getEntry(2, 1));
		assertEquals("=B3", m.getEntry(0, 3));
		// The last two arguments are a row and column offset: B3 moved 5 rows and 2 columns lands
		// on D8, and D1's formula follows it.
		m.moveRange(2, 1, 2, 1, 5, 2);                  // B3 to D8
		assertEquals("3", m.getEntry(7, 3));
		assertEquals("=D8", m.getEntry(0, 3));
		// Copying D1 (=D8) to D2:D3 moves its relative reference one and two rows down, to =D9 and
		// =D10.
		m.copyRange(0, 3, 0, 3, m, 1, 3, 2, 3, (short) 7); // a relative formula copied twice
		assertEquals("=D9", m.getEntry(1, 3));
		assertEquals("=D10", m.getEntry(2, 3));
		m.insertSheets(1, 1);
		m.setSheet(0);
		// This form names the sheets: D8 of sheet 0 is copied to A1 of sheet 1.
		m.copyRange(0, 7, 3, 7, 3, m, 1, 0, 0, 0, 0, (short) 7);
		assertEquals("3", m.getEntry(1, 0, 0));
		m.clearRange(7, 3, 7, 3, (short) 2);
		assertEquals("", m.getEntry(7, 3));
		m.setEntry(0, 1, "1");
		m.setSelection(0, 1, 2, 1);
		// The selection is B1:B3, and copying down fills it from its top cell, so B3 gets the 1
		// set in B1.
		m.editCopyDown();
		assertEquals("1", m.getEntry(2, 1));
		Sheet sheet = m.sheet();
		sheet.setRowHeight(5, 5, 600, true, false);
		sheet.setRowHeight(8, 9, 700, true, false);
		m.setSelection(4, 0, 4, 0);
		m.editInsert((short) 4);                        // a whole row at the selection
		// Inserting row 4 moves D8 to D9, so D1 now reads =D9, and the heights of rows 5 and 8 to
		// 9 move to rows 6 and 9 to 10.
		assertEquals("=D9", m.getEntry(0, 3));
		assertEquals(600, sheet.getRowHeight(6));       // row heights go down with their rows
		assertEquals(700, sheet.getRowHeight(10));
		// Deleting rows 3 to 7 takes out row 6 with its 600 and moves rows 8 to 10 up five. Row 4
		// then has 700, and row 3, which was row 8 with no height set, has the default.
		m.deleteRange(3, 0, 7, 0, (short) 4);
		assertEquals(700, sheet.getRowHeight(4));
		assertEquals(sheet.getDefaultRowHeight(), sheet.getRowHeight(3));
		for (int r = 20; r < 24; r++)
			m.setEntry(r, 0, "r" + r);
		sheet.setRowHidden(21, 21, true);               // rows a filter hides stay
		// r20 and r22 are deleted. The hidden r21 stays in the sheet and moves up to row 20, and
		// r23 moves to row 21.
		m.deleteRange(20, 0, 22, 0, (short) 1);
		assertEquals("r21", m.getEntry(20, 0));
		assertEquals("r23", m.getEntry(21, 0));
	}

	@Test
	void copiesCutsAndPastesCellsAndTabbedText() throws Exception
	{
		column(0, "1", "x");
		m.setSelection(0, 0, 1, 0);
		m.editCopy();
		assertTrue(m.canEditPaste());
		// Every row, the last one included, ends with CRLF.
		assertEquals("1\r\nx\r\n", m.getClip());
		m.setSelection(0, 2, 0, 2);
		m.editPaste();
		assertEquals("x", m.getEntry(1, 2));
		m.setSelection(0, 0, 1, 0);
		m.editCut();
		m.setSelection(5, 5, 5, 5);
		// The cut A1:A2 is pasted at F6, so F6 gets 1 and A1 is left empty.
		m.editPaste();
		assertEquals("", m.getEntry(0, 0));
		assertEquals("1", m.getEntry(5, 5));
		m.setSelection(10, 0, 10, 0);
		// Setting clip text pastes it at the selection. Tabs split columns and newlines split
		// rows, a quoted field keeps its tab, and =1+1 goes in as a formula.
		m.setClip("a\tb\n\"c\td\"\t=1+1\n");
		assertEquals("a", m.getEntry(10, 0));
		assertEquals("c\td", m.getEntry(11, 0));
		assertEquals("=1+1", m.getEntry(11, 1));
		// The text comes back with CRLF rows and the tab-holding field quoted. With true, the
		// formula appears as its value 2.
		assertEquals("a\tb\r\n\"c\td\"\t2\r\n", m.getTabbedText(10, 0, 11, 1, true));
	}

	@Test
	void pastesCutCellsOntoAnotherSheetWithFormulasFollowing() throws Exception
	{
		m.insertSheets(1, 1);
		m.setSheet(0);
		m.setEntry(0, 0, "5");
		m.setEntry(1, 0, "=A1*2");                      // moves with A1
		m.setEntry(0, 1, "=A1+A2");                     // stays and follows them
		m.setSelection(0, 0, 1, 0);
		m.editCut();
		m.setSheet(1);
		m.setSelection(2, 2, 2, 2);
		// The cut A1:A2 lands at C3:C4 of Sheet2. The moved =A1*2 follows the moved 5 and gives
		// 10, and B1 on Sheet1 is rewritten to point at both, giving 15.
		m.editPaste();
		assertEquals("", m.getEntry(0, 0, 0));
		assertEquals("5", m.getEntry(1, 2, 2));
		assertEquals("10", m.getText(1, 3, 2));
		assertEquals("=Sheet2!C3+Sheet2!C4", m.getEntry(0, 0, 1));
		assertEquals("15", m.getText(0, 0, 1));
	}

	@Test
	void sortsByUpToThreeKeys() throws Exception
	{
		column(0, "b", "a", "b", "", "1");
		column(1, "1", "2", "3", "9", "4");
		// Keys are 1-based column numbers within A1:B5, and the sign sets the direction: 1 sorts A
		// ascending, -2 sorts B descending, and the 0 adds no third key.
		m.sort3(0, 0, 4, 1, false, 1, -2, 0);           // A up, then B down
		// The number 1 sorts before the texts and the empty cell after them. The two b rows are in
		// descending order of B (3, then 1), so B3 holds 3.
		assertEquals("1,a,b,b,", m.getEntry(0, 0) + "," + m.getEntry(1, 0) + "," + m.getEntry(2, 0) + ","
				+ m.getEntry(3, 0) + "," + m.getEntry(4, 0));
		assertEquals("3", m.getEntry(2, 1));
		m.sort(0, 0, 4, 1, true, new int[] { 2 });
		assertEquals("9", m.getEntry(0, 1));
	}

	@Test
	void findsAndReplaces() throws Exception
	{
		column(0, "apple", "Apple pie", "=A1", "apple");
		int opts = FindReplaceInfo.eMatchCase;
		// Matching case over rows 0 to 10 and columns 0 to 3 passes over the lowercase apple in
		// row 0 and stops at Apple pie in row 1.
		FindReplaceInfo f = m.findFirst(0, 0, 10, 3, "Apple", opts);
		assertEquals(1, f.getRow());
		assertNotNull(m.findNext("Apple", opts, f));
		assertEquals(1, f.getRow());                    // wraps round to itself
		f = m.findFirst(0, 0, 10, 3, "apple", FindReplaceInfo.eEntireCell);
		assertEquals(0, f.getRow());
		m.findNext("apple", FindReplaceInfo.eEntireCell, f);
		assertEquals(3, f.getRow());
		// A1 appears only in the formula text of row 2, so a search in values finds nothing, while
		// the default options find row 2.
		assertNull(m.findFirst(0, 0, 10, 3, "A1", FindReplaceInfo.eLookInValues));
		assertEquals(2, m.findFirst(0, 0, 10, 3, "A1", 0).getRow());
		f = m.findFirst(0, 0, 10, 3, "apple", 0);
		// Replace-all without matching case changes every apple, including the one in Apple pie; a
		// second replace finds none left and returns false.
		assertTrue(m.replace("apple", "pear", FindReplaceInfo.eReplaceAll, f));
		assertEquals("pear pie", m.getEntry(1, 0));
		assertEquals("pear", m.getEntry(3, 0));
		assertFalse(m.replace("apple", "pear", 0, f));
	}

	@Test
	void refusesRangesOffTheSheetAndEditsOfProtectedSheets() throws Exception
	{
		// A move to row -1, a range reaching row 1048576 (one past the last row, 1048575) and an
		// insert that would push the filled last row off the sheet all throw.
		assertThrows(CellException.class, () -> m.moveRange(0, 0, 1, 1, -1, 0));
		assertThrows(CellException.class, () -> m.insertRange(0, 0, 1048576, 0, (short) 1));
		m.setEntry(1048575, 0, "last");
		assertThrows(CellException.class, () -> m.insertRange(0, 0, 0, 0, (short) 1));
		m.setEntry(1048575, 0, "");
		m.setEntry(0, 0, "x");
		// Protecting sheet 0 with flags 0 makes clearing and inserting throw, and A1 keeps x.
		m.setSheetProtection(0, true, null, 0);
		assertThrows(CellException.class, () -> m.clearRange(0, 0, 0, 0, (short) 2));
		assertThrows(CellException.class, () -> m.editInsert((short) 1));
		assertEquals("x", m.getEntry(0, 0));
		m.setSheetProtection(0, false, null, 0);
		m.setSheetProtection(0, true, null, 32);        // rows may be inserted, not cells
		// Flag 32 lets type 4 insert a whole row, which moves x to A2, while type 1 still throws.
		m.insertRange(0, 0, 0, 0, (short) 4);
		assertEquals("x", m.getEntry(1, 0));
		assertThrows(CellException.class, () -> m.insertRange(0, 0, 0, 0, (short) 1));
	}

	@Test
	void pastesSpecialByFlags() throws Exception
	{
		m.setEntry(0, 0, "5");
		m.setEntry(0, 1, "=A1*2");
		m.setSelection(0, 0, 0, 1);
		m.editCopy();
		m.setSelection(3, 0, 3, 0);
		m.editPaste((short) 2);                         // values only: the formula's value
		assertEquals("10", m.getEntry(3, 1));
		m.setSelection(4, 0, 4, 0);
		m.editPaste((short) 1);                         // formulas, relative to the new place
		assertEquals("=A5*2", m.getEntry(4, 1));
		// Paste flag 8 and clear flag 8 are both refused with CellException.
		assertThrows(CellException.class, () -> m.editPaste((short) 8));
		m.clearRange(3, 0, 3, 1, (short) 1);            // formats only: the values stay
		assertEquals("10", m.getEntry(3, 1));
		assertThrows(CellException.class, () -> m.clearRange(3, 0, 3, 1, (short) 8));
	}

	@Test
	void findsInTheSelectionByColumns() throws Exception
	{
		m.setEntry(0, 1, "hit");
		m.setEntry(1, 0, "hit");
		m.setSelection(0, 0, 1, 1);
		// By columns the search goes down column A before column B, so A2 (1, 0) comes before B1
		// (0, 1); by rows, B1 comes first.
		FindReplaceInfo f = m.findFirst("hit", FindReplaceInfo.eByColumns);
		assertEquals(1, f.getRow());
		assertEquals(0, f.getCol());
		f = m.findFirst("hit", 0);
		assertEquals(0, f.getRow());
		assertEquals(1, f.getCol());
		assertNull(m.findFirst("miss", 0));
		StringBuilder found = new StringBuilder();
		for (int i = 0; i < 3; i++)                     // findNext goes on from the cell found last
		{
			f = m.findNext("hit", 0);
			found.append(f.getRow()).append(f.getCol()).append(' ');
		}
		// Starting from B1, findNext wraps within the selection: A2, then B1, then A2 again.
		assertEquals("10 01 10 ", found.toString());
		// After the last find the active cell is A2, so the active column is 0.
		assertEquals(0, m.getActiveCol());
	}
}
