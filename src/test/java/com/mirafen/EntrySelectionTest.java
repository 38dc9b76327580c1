/*
 * Each test works straight on a fresh View's book model, setting cells and reading entries,
 * numbers, formulas and formatted text back. The protection test runs each cell setter listed
 * against a locked cell and expects CellException with error code 1. It then checks an unprotected
 * sheet, a partly unlocked range and protection switched off. The last test shows how typed
 * percents, thousands, dates and times are stored and read back.
 */
package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import R.ModelBounds;
import R.Workbook2;

/**
 * Header selection, protection of every way to set a cell, array formulas read from any of their
 * cells and entries read as they are shown, through the model of the window's view.
 */
class EntrySelectionTest
{
	private final Workbook2 m = new View().getBookModel();

	@Test
	void headerSelectionAndTheWholeSheet() throws Exception
	{
		m.setHeaderSelection(true, false, false);
		assertTrue(m.isRowHeaderSelected());
		assertFalse(m.isColHeaderSelected() || m.isTopLeftHeaderSelected());
		// The bounds are the last zero-based row and column, so the whole sheet reads as the row
		// span 1:1048576.
		m.setSelection(0, 0, 1048575, 16383);
		assertEquals("1:1048576", m.getSelection());
	}

	@Test
	void aLockedCellOfAProtectedSheetRefusesEveryChange() throws Exception
	{
		m.setNumSheets(2);
		// Sheet 0 is protected and protection is enforced; sheet 1 stays open for the check after
		// the loop.
		m.setSheetProtection(0, true, null, 0);
		m.setEnableProtection(true);
		Executable[] changes = {
			() -> m.setEntry(0, 0, "1"), () -> m.setEntry(0, 0, 0, "1"), () -> m.setEntry("A1", "1"),
			() -> m.setNumber(0, 0, 0, 1), () -> m.setText(0, 0, 0, "a"), () -> m.setLogical(0, 0, 0, true),
			() -> m.setFormula(0, 0, 0, "=1"), () -> m.copyDataFromArray(0, 0, 0, 1, 1, new double[][] { { 1, 2 }, { 3, 4 } }),
			() -> m.clearCell(0, 0) };
		for (Executable change : changes)
		{
			CellException e = assertThrows(CellException.class, change);
			assertEquals(1, e.getErrorCode());
		}
		// Nothing was written: A1 and B2, the cell the refused array copy would have filled, are
		// both empty.
		assertEquals("", m.getEntry(0, 0, 0) + m.getEntry(0, 1, 1));
		m.setEntry(1, 0, 0, "2");
		assertEquals("2", m.getEntry(1, 0, 0), "an unprotected sheet takes it");
		// only A70:B70 unlocked: a range reaching past them is refused
		ModelBounds f = m.getCellFormat();
		f.setLocked(false);
		// Protection is off while the format changes and on again after. A70:B70 is row 69,
		// columns 0 and 1.
		m.setEnableProtection(false);
		m.setCellFormat(f, 69, 0, 69, 1);
		m.setEnableProtection(true);
		m.copyDataFromArray(0, 69, 0, 69, 1, new double[][] { { 3, 4 } });
		// The five-value row reaches column 4, past the unlocked B70, so the whole copy is refused
		// and A70 keeps 3.
		assertEquals(1, assertThrows(CellException.class,
			() -> m.copyDataFromArray(0, 69, 0, 69, 4, new double[][] { { 5, 5, 5, 5, 5 } })).getErrorCode());
		assertEquals("3", m.getEntry(69, 0));
		m.setEnableProtection(false);
		m.setNumber(0, 0, 0, 3);
		assertEquals(3, m.getNumber(0, 0, 0), "nor does a sheet with protection off");
	}

	@Test
	void anArrayFormulaReadsTheSameFromEachCell() throws Exception
	{
		// The formula covers B31:B33, rows 30 to 32 of column 1. Any of its cells, read with or
		// without the sheet index, gives the same formula.
		m.enterArrayFormula(30, 1, 32, 1, "A31:A33*10");
		assertEquals(m.getFormula(30, 1), m.getFormula(31, 1));
		assertEquals(m.getFormula(30, 1), m.getFormula(0, 32, 1));
		assertTrue(m.getFormula(32, 1).contains("A31:A33"), m.getFormula(32, 1));
	}

	@Test
	void percentThousandsAndDatesAreStoredAsNumbersWithTheirFormat() throws Exception
	{
		m.setEntry(0, 0, "12%");
		m.setEntry(1, 0, "1,234.5");
		m.setEntry(2, 0, "2024-01-15");
		m.setEntry(3, 0, "1/15/2024");
		// A3 and A4 store the same date, so the formula works out to 0.12*100 + 1234.5 + 0, which
		// is 1246.5.
		m.setFormula(4, 0, "A1*100+A2+A3-A4");
		assertEquals(0.12, m.getNumber(0, 0), 1e-12);
		assertEquals(1234.5, m.getNumber(1, 0));
		assertEquals(45306, m.getNumber(2, 0));
		assertEquals(1246.5, m.getNumber(4, 0), 1e-9);
		assertEquals("12% 1,234.50 1/15/2024 1/15/2024",
			m.getFormattedText(0, 0) + " " + m.getFormattedText(1, 0) + " " + m.getFormattedText(2, 0) + " " + m.getFormattedText(3, 0));
		m.setEntry(5, 0, "10:30:15");
		assertEquals("12% 1234.5 1/15/2024 10:30:15", // the entries read back as they can be typed again
			m.getEntry(0, 0) + " " + m.getEntry(1, 0) + " " + m.getEntry(2, 0) + " " + m.getEntry(5, 0));
		m.setEntry(6, 0, "2/30/2024");
		m.setEntry(7, 0, "12/31/1899");
		assertEquals("2/30/2024 12/31/1899", m.getText(6, 0) + " " + m.getText(7, 0)); // no such date, and none before 1900: text
		m.setEntry(8, 0, "1/1/99");
		m.setEntry(9, 0, "0:00");
		assertEquals("1/1/1999 0:00", m.getFormattedText(8, 0) + " " + m.getFormattedText(9, 0)); // years 30-99 are the 1900s; a time alone
	}
}
