package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import pivot.*;
import R.RangeRef2;
import R.Sheet;
import R.Workbook2;

class PivotWorkbookTest
{
	@Test
	void startBuildsOnNewSheetFromDefaultRegionAndReopensElsewhere() throws Exception
	{
		Sheet s = new Workbook2().sheetImpl();
		String[][] rows = { { "Kind", "Amount" }, { "A", "10" }, { "B", "4" }, { "A", "3" } };
		for (int r = 0; r < rows.length; r++)
			for (int c = 0; c < 2; c++)
				s.setEntry(r, c, rows[r][c]);
		// one cell of the source grows to its region; no location sheet: a new sheet, from A3
		PivotRange pr = PivotWorkbook.create(s, new RangeRef2(1, 1, 1, 1), null, 0, 0);
		Sheet out = s.getBook().getSheet(0);
		assertEquals(out, pr.getSheet());
		assertEquals("PivotTable1", pr.getName());
		pr.findField("Kind").setArea(pr.getRowArea(), -1);
		pr.addDataField(pr.findField("Amount")).setFunction(PivotFunctions.EFunctionType.eAverage);
		pr.update();
		assertEquals("Average of Amount", out.getFormattedText(2, 1));
		assertEquals(6.5, out.getNumber(3, 1, false));
		// Grand Total is (10 + 4 + 3) / 3.
		assertEquals(17.0 / 3, out.getNumber(5, 1, false), 1e-9);
		s.getBook().getPivotGroupImpl().validate();
		// reopened at D1 of the source sheet: the same table moves there
		pr.setName("Sales");
		// From D1 the data header lands at E1. The first sheet is left with no pivot range and
		// blank cells.
		PivotRange moved = PivotWorkbook.reopen(pr, s, 0, 3);
		assertEquals(s, moved.getSheet());
		assertEquals("Sales", moved.getName());
		assertEquals(0, out.getPivotRangeCount());
		assertEquals("", out.getFormattedText(2, 1));
		assertEquals("Average of Amount", s.getFormattedText(0, 4));
		assertEquals(6.5, s.getNumber(1, 4, false));
		// and on along its sheet to G1: D1 is left empty
		PivotWorkbook.reopen(moved, s, 0, 6);
		assertEquals("", s.getFormattedText(0, 4));
		assertEquals("Average of Amount", s.getFormattedText(0, 7));
	}
}
