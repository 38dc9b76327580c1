package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import pivot.*;
import R.ModelBounds;
import R.Sheet;
import R.Workbook2;

class PivotGroupingTest
{
	// the field row in rows, Sum of Amount; Day holds dates of 2024
	private static PivotRange table(Workbook2 m, String row) throws Exception
	{
		// Formatting A2:A5 as dates is what gives Day a date grouping rather than a numeric one.
		ModelBounds b = m.getCellFormat(1, 0, 4, 0);
		b.setCustomFormat("m/d/yyyy");
		m.setCellFormat(b, 1, 0, 4, 0);
		return PivotRangeTest.table(m.sheetImpl(), new String[][] { { "Day", "Amount" }, { "45306", "10" }, { "45337", "4" },
			{ "45310", "6" }, { "45340", "25" } }, null, row);
	}

	@Test
	void numbersGroupInStepsFromTheStartGiven() throws Exception
	{
		Workbook2 m = new Workbook2();
		Sheet s = m.sheetImpl();
		PivotRange pr = table(m, "Amount");
		PivotField amount = pr.findField("Amount").getFieldAPI();
		PivotGrouping g = (PivotGrouping) amount.createFieldGroupDef();
		assertEquals(FieldGroupDef.EType.eNumeric, g.getType());
		// The defaults run from the smallest amount (4) to the largest (25) in steps of 1.
		assertEquals(4, g.getInitialValue());
		assertEquals(25, g.getFinalValue());
		assertEquals(1, g.getIncrement());
		g.setInitialValue("0");
		// Starting at 0 in steps of 10, the bins are 0-9, 10-19 and 20-29. 4 and 6 fall in 0-9, so
		// that bin sums to 10, and 25 falls in 20-29.
		g.setIncrement(10);
		assertTrue(g.wantsDefaultFinalValue());
		amount.applyFieldGroupDef(g);
		pr.update();
		assertEquals("0-9", s.getFormattedText(1, 5));
		assertEquals(10, s.getNumber(1, 6, false));
		assertEquals("20-29", s.getFormattedText(3, 5));
		assertEquals(0, ((PivotGrouping) amount.getFieldGroupDef()).getInitialValue());
	}

	@Test
	void datesGroupByMonthFromTheDefaults() throws Exception
	{
		Workbook2 m = new Workbook2();
		Sheet s = m.sheetImpl();
		PivotRange pr = table(m, "Day");
		PivotField day = pr.findField("Day").getFieldAPI();
		// the source cells are dates: the field gets the date grouping
		PivotGrouping g = (PivotGrouping) day.createFieldGroupDef();
		assertEquals(FieldGroupDef.EType.eDate, g.getType());
		assertTrue(g.isDateTypeEnabled(FieldGroupDef.EDateType.eMonths));
		g.setInitialValue("1/1/2024");
		// A date typed as the start is read into its serial day number.
		assertEquals(45292, g.getInitialValue());
		// the step of a date grouping is a count of days, not a date
		g.setIncrement("7");
		assertEquals("7", g.getIncrementAsString());
		day.applyFieldGroupDef(g);
		pr.update();
		assertEquals("Jan", s.getFormattedText(1, 5));
		// January holds 10 + 6 = 16 and February holds 4 + 25 = 29.
		assertEquals(16, s.getNumber(1, 6, false));
		assertEquals("Feb", s.getFormattedText(2, 5));
		assertEquals(29, s.getNumber(2, 6, false));
	}

	@Test
	void datesGroupByYearsAndMonthsAsTwoLevelsKeptThroughARefresh() throws Exception
	{
		Workbook2 m = new Workbook2();
		Sheet s = m.sheetImpl();
		PivotRange pr = table(m, "Day");
		// ungrouped, the dates show as the source cells do
		assertEquals("1/15/2024", s.getFormattedText(1, 5));
		PivotField day = pr.findField("Day").getFieldAPI();
		PivotGrouping g = (PivotGrouping) day.createFieldGroupDef();
		assertEquals("1/15/2024", g.getInitialValueAsString());
		assertEquals("2/18/2024", g.getFinalValueAsString());
		g.setDateTypeEnabled(FieldGroupDef.EDateType.eYears, true);
		day.applyFieldGroupDef(g);
		// the 4 of 2/15/2024 is moved to 1/7/2025: read again, it is Jan of 2025, apart from Jan of 2024
		m.setEntry(2, 0, "45664");
		pr.refresh();
		assertEquals("2024", s.getFormattedText(1, 5));
		assertEquals("Jan", s.getFormattedText(1, 6));
		assertEquals(16, s.getNumber(1, 7, false));
		assertEquals("2025", s.getFormattedText(4, 5));
		assertEquals("Jan", s.getFormattedText(4, 6));
		assertEquals(4, s.getNumber(4, 7, false));
		assertTrue(((PivotGrouping) day.getFieldGroupDef()).isDateTypeEnabled(FieldGroupDef.EDateType.eYears));
		// found by the names they show; hidden, the field takes its years with it
		assertEquals(4, pr.getPivotData("Day[Jan] Day2[2025]").getValue());
		day.hide();
		// Hiding Day also hides Day2, which leaves the row area empty.
		assertEquals(0, pr.getRowArea().getItemCount());
	}
}
