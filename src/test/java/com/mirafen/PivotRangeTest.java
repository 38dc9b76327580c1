/*
 * Builds pivot tables over a six-row source of Region, Kind and Amount and checks what update
 * writes to the sheet. It covers sums with row, column and grand totals, and count and max with
 * numeric and date grouping. It also covers a page field kept above the table, refusal of a bad
 * source or location, and the overwrite question put to a DecisionListener. The last checks are
 * column widths, two column fields, and reopen attempts that are refused without changing
 * anything.
 */
package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import pivot.*;
import R.RangeRef2;
import R.Sheet;
import R.Workbook2;

class PivotRangeTest
{
	/**
	 * Fills A1:C6; East sums to A 10 + 3 = 13 and B 6, West to A 25 and B 4, 48 in all.
	 */
	private static Sheet source() throws Exception
	{
		Sheet s = new Workbook2().sheetImpl();
		String[][] rows = { { "Region", "Kind", "Amount" }, { "East", "A", "10" }, { "West", "B", "4" },
			{ "East", "B", "6" }, { "West", "A", "25" }, { "East", "A", "3" } };
		for (int r = 0; r < rows.length; r++)
			for (int c = 0; c < 3; c++)
				s.setEntry(r, c, rows[r][c]);
		return s;
	}

	/** A table at F1 over rows put in at A1: the fields named in rowFields down, the one named col across, the last column summed. */
	static PivotRange table(Sheet s, String[][] rows, String col, String... rowFields) throws Exception
	{
		// Every row is written cell by cell from A1, so the table is created over filled cells.
		for (int r = 0; r < rows.length; r++)
			for (int c = 0; c < rows[r].length; c++)
				s.setEntry(r, c, rows[r][c]);
		// The source runs from A1 to the last row and, as wide as the header row, to the last
		// column; the table goes on the same sheet at F1. For three columns and six rows that is
		// A1:C6.
		PivotRange pr = PivotWorkbook.create(s, new RangeRef2(0, 0, rows.length - 1, rows[0].length - 1), s, 0, 5);
		for (String name : rowFields)
			pr.findField(name).setArea(pr.getRowArea(), -1);
		if (col != null)
			pr.findField(col).setArea(pr.getColumnArea(), -1);
		// The last header names the data field, so the last source column is the one summed.
		pr.addDataField(pr.findField(rows[0][rows[0].length - 1]));
		// One update lays the table out before the caller reads it.
		pr.update();
		return pr;
	}

	/**
	 * Creates a table over A1:C6 at the given cell with no fields; callers add fields and call
	 * update before reading cells.
	 */
	private static PivotRange table(Sheet s, int row, int col) throws Exception
	{
		PivotRange pr = PivotWorkbook.create(s, new RangeRef2(0, 0, 5, 2), s, row, col);
		return pr;
	}

	@Test
	void sumsByRowAndColumnWithTotals() throws Exception
	{
		Sheet s = source();
		PivotRange pr = table(s, 0, 5);
		pr.findField("Region").setArea(pr.getRowArea(), -1);
		pr.findField("Kind").setArea(pr.getColumnArea(), -1);
		pr.addDataField(pr.findField("Amount"));
		pr.update();
		// Layout: the data label at F1; A, B and Grand Total across row 2 from G; East and West
		// down column F from row 3; the grand total in row 5.
		assertEquals("Sum of Amount", s.getFormattedText(0, 5));
		assertEquals("A", s.getFormattedText(1, 6));
		assertEquals("Grand Total", s.getFormattedText(1, 8));
		assertEquals("East", s.getFormattedText(2, 5));
		assertEquals(13, s.getNumber(2, 6, false));
		assertEquals(6, s.getNumber(2, 7, false));
		assertEquals(29, s.getNumber(3, 8, false));
		assertEquals(48, s.getNumber(4, 8, false));
		// with the data field alone, its total shows once
		pr.findField("Region").getFieldAPI().hide();
		pr.findField("Kind").getFieldAPI().hide();
		pr.update();
		// With no row or column field the table is two rows, the label and the total 48 at G2, so
		// its last row index is 1.
		assertEquals("48 1", s.getFormattedText(1, 6) + " " + pr.getBounds().getRow2());
	}

	@Test
	void functionAndGroupingChangeTheResult() throws Exception
	{
		Sheet s = source();
		PivotRange pr = table(s, 0, 5);
		pr.findField("Amount").setArea(pr.getRowArea(), -1);
		PivotItem d = pr.addDataField(pr.findField("Region"));
		d.setFunction(PivotFunctions.EFunctionType.eCount);
		// In steps of 10 from 0, the amounts 3, 4 and 6 fall in 0-9 for a count of 3, 10 falls in
		// 10-19, and 25 stands alone in 20-29.
		pr.findField("Amount").getCacheField().groupNumeric(0, 29, 10);
		pr.update();
		assertEquals("Count of Region", s.getFormattedText(0, 6));
		assertEquals("0-9", s.getFormattedText(1, 5));
		assertEquals(3, s.getNumber(1, 6, false));
		assertEquals("20-29", s.getFormattedText(3, 5));
		assertEquals(1, s.getNumber(3, 6, false));
		// Regrouped by months, the amounts taken as day numbers all fall in Jan, so all five
		// records count.
		pr.findField("Amount").getCacheField().groupDates(CacheField.eMonths);
		pr.update();
		assertEquals("Jan", s.getFormattedText(1, 5));
		assertEquals(5, s.getNumber(1, 6, false));
		d.setSummaryItem(PivotFunctions.EFunctionType.eMax.getValue());
		pr.findField("Region").setArea(pr.getPageArea(), -1);
		// Item 0 of Region is East, which shows at G1.
		pr.findField("Region").setPageItem(0);
		pr.update();
		assertEquals("East", s.getFormattedText(0, 6));
	}

	@Test
	void aPageFieldStaysAboveTheTableThroughChanges() throws Exception
	{
		Sheet s = source();
		PivotRange pr = table(s, 10, 5);
		pr.findField("Region").setArea(pr.getRowArea(), -1);
		pr.findField("Kind").setArea(pr.getPageArea(), -1);
		pr.addDataField(pr.findField("Amount"));
		pr.update();
		// A second update must not move the table or stack the page field again: Kind stays two
		// rows above the table at F9, and F7 stays empty.
		pr.update();
		assertEquals("Kind", s.getFormattedText(8, 5));
		assertEquals("Sum of Amount", s.getFormattedText(10, 6));
		assertEquals("", s.getFormattedText(6, 5));
	}

	@Test
	void refusesBadSourceAndLocation() throws Exception
	{
		Sheet s = source();
		// over its own source: refused, and nothing stays on the sheet
		assertThrows(PivotRangeException.class, () -> table(s, 3, 1));
		assertEquals(0, s.getPivotRangeCount());
		// The refused table took no name, so the first table that is kept is PivotTable1.
		assertEquals("PivotTable1", table(s, 0, 5).getName());
		assertEquals(1, s.getPivotRangeCount());
		// an empty source, for a new sheet: the sheet goes again
		PivotException e = assertThrows(PivotException.class,
			() -> PivotWorkbook.create(s, new RangeRef2(6, 0, 9, 2), null, 0, 0));
		assertEquals(1, s.getBook().getSheetCount());
		assertEquals(PivotException.eInvalidSourceReference, e.getType());
	}

	@Test
	void bookAsksBeforeOverwritingAndFitsColumns() throws Exception
	{
		Sheet s = source();
		s.setEntry(2, 6, "keep");
		PivotRange pr = table(s, 0, 5);
		pr.findField("Region").setArea(pr.getRowArea(), -1);
		pr.addDataField(pr.findField("Amount"));
		// Allows page renames and large tables but declines any overwrite.
		DecisionListener no = new DecisionListener()
		{
			public boolean onPageItemRename(String o, String n)
			{
				return true;
			}

			public boolean onPivotRangeTooLarge()
			{
				return true;
			}

			public boolean onValueOverwrite()
			{
				return false;
			}
		};
		s.getBook().getPivotGroupImpl().addDecisionListener(no);
		// G3 holds keep inside the area the table needs, and the listener declines, so update
		// fails with that reason.
		PivotRangeException e = assertThrows(PivotRangeException.class, pr::update);
		assertEquals(PivotRangeException.eNotOverwritingValues, e.getType());
		s.clearCell(2, 6);
		int before = s.getColWidth(6);
		pr.update();
		assertEquals("Sum of Amount", s.getFormattedText(0, 6));
		// The update leaves column G wider than it was before.
		assertTrue(s.getColWidth(6) > before);
	}

	@Test
	void twoColumnFieldsAreLaidOutAsRows() throws Exception
	{
		Sheet s = source();
		PivotRange pr = table(s, 0, 5);
		pr.findField("Region").setArea(pr.getColumnArea(), -1);
		pr.findField("Kind").setArea(pr.getColumnArea(), -1);
		pr.update();
		// no data field: the labels East A, B, East Total, West A, B, West Total stay inside
		assertEquals(11, pr.getBounds().getCol2());
		pr.addDataField(pr.findField("Amount"));
		pr.update();
		assertEquals("East", s.getFormattedText(1, 6));
		assertEquals("", s.getFormattedText(1, 7));
		assertEquals("East Total", s.getFormattedText(1, 8));
		// Row 2 holds the regions, row 3 the kinds and row 4 the sums; East Total is 13 + 6 = 19.
		assertEquals(19, s.getNumber(3, 8, false));
	}

	@Test
	void aRefusedReopenLeavesTheTableAsItWas() throws Exception
	{
		Sheet s = source();
		PivotRange pr = table(s, 0, 5);
		pr.findField("Region").setArea(pr.getRowArea(), -1);
		pr.addDataField(pr.findField("Amount"));
		pr.update();
		// A second table at F11 with no fields.
		table(s, 10, 5);
		s.getBook().insertSheets(1, 1);
		// onto its own source, off the last row of another sheet, onto another table
		assertThrows(PivotRangeException.class, () -> PivotWorkbook.reopen(pr, s, 3, 1));
		assertThrows(PivotRangeException.class, () -> PivotWorkbook.reopen(pr, s.getBook().getSheet(1), RangeRef2.MAX_ROW, 0));
		assertThrows(PivotRangeException.class, () -> PivotWorkbook.reopen(pr, s, 9, 5));
		assertEquals("Sum of Amount", s.getFormattedText(0, 6));
		// The first table still ends at its grand total row: header, East, West, total.
		assertEquals(3, pr.getBounds().getRow2());
		assertEquals(2, s.getPivotRangeCount());
		assertEquals(0, s.getBook().getSheet(1).getPivotRangeCount());
		s.getBook().getPivotGroupImpl().validate();
	}
}
