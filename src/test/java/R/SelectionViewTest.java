/*
 * Each test builds its own Workbook2 and reads results back from the model, its BookWindow or its
 * sheet view info.
 */
package R;

import static org.junit.jupiter.api.Assertions.*;

import com.mirafen.CellException;

import org.junit.jupiter.api.Test;

/**
 * Selection text, tab grouping in the book window, and frozen panes, through the API model.
 */
class SelectionViewTest
{
	@Test
	void selectionTextRoundTripAndBadReference() throws Exception
	{
		Workbook2 m = new Workbook2();
		m.setSelection("A1:B2,$D$4,C:C,2:3,B3:A1");
		// Dollar signs are dropped, and the reversed range B3:A1 comes back as A1:B3.
		assertEquals("A1:B2,D4,C:C,2:3,A1:B3", m.getSelection());
		assertEquals(5, m.getSelectionCount());
		assertEquals(0, m.getActiveRow());
		// Each bad string throws CellException and leaves the earlier selection as it was.
		for (String bad : new String[] { "A0", "XFE1", "A1:B", "A", "A1,,B2", "1A", "A1:B2:C3" })
			assertThrows(CellException.class, () -> m.setSelection(bad), bad);
		assertEquals("A1:B2,D4,C:C,2:3,A1:B3", m.getSelection());
		m.setActiveCell(9, 9);
		// Row and column are zero-based, so (9, 9) is J10, and the new active cell replaces the
		// whole selection.
		assertEquals("J10", m.getSelection());
	}

	@Test
	void activeSheetAndTabGrouping() throws Exception
	{
		Workbook2 m = new Workbook2();
		m.setNumSheets(3);
		BookWindow w = m.getBookViewInfo();
		m.setSheetSelected(2, true);
		assertArrayEquals(new boolean[] { true, false, true }, w.getSheetsSelected());
		assertEquals(0, w.getActiveSheetIndex());
		w.getAPI().ungroupSheets();
		assertArrayEquals(new boolean[] { true, false, false }, w.getSheetsSelected());
		w.setActiveSheet(1);
		assertArrayEquals(new boolean[] { false, true, false }, w.getSheetsSelected());
		assertSame(m.getBook().getSheet(1), m.sheet());
		w.getAPI().selectAllSheets();
		assertEquals(3, w.getSelectedSheetCount());
		w.setShowTabs((short)0);
		assertEquals(0, m.getShowTabs());
	}

	@Test
	void frozenPanesAndTopRow() throws Exception
	{
		Workbook2 m = new Workbook2();
		m.setFixedRows(1, 2);
		assertTrue(m.sheetViewInfo().isFrozenPanes());
		m.setTopRow(0);
		// A top row inside or above the two fixed rows that start at row 1 moves to 1 + 2 = 3.
		assertEquals(3, m.getTopRow());
		m.setFixedCols(0, 1);
		assertEquals(1, m.sheetViewInfo().getSplitX());
		assertEquals(2, m.sheetViewInfo().getSplitY());
		m.setFixedRows(0);
		m.setFixedCols(0);
		assertFalse(m.sheetViewInfo().isFrozenPanes());
		// Seven rows from 1048570 would run past the last row, 1048575, so the call throws.
		assertThrows(CellException.class, () -> m.setFixedRows(1048570, 7));
	}
}
