/*
 * Checks that changes made through a field's or an item's API show on the sheet. The changes are
 * moving fields between positions and areas, renaming, hiding, reordering and collapsing items,
 * choosing page items, and carrying names and shown values to another sheet. It also checks that a
 * refused grouping or move leaves the table as it was. Each test builds its table at F1 with
 * PivotRangeTest.table and reads the results back as cell text and numbers.
 */
package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import pivot.*;
import R.ModelBounds;
import R.RangeRef2;
import R.Sheet;
import R.Workbook2;

class PivotFieldApiTest
{
	/**
	 * Sums used below: East is 10 + 6 = 16, West 4 + 25 = 29, 45 in all; Kind A is 10 + 25 = 35
	 * and B is 4 + 6 = 10.
	 */
	private static final String[][] ROWS = { { "Region", "Kind", "Amount" }, { "East", "A", "10" }, { "West", "B", "4" },
		{ "East", "B", "6" }, { "West", "A", "25" } };

	@Test
	void movingAFieldLaysTheTableOutAgain() throws Exception
	{
		Sheet s = new Workbook2().sheetImpl();
		PivotRange pr = PivotRangeTest.table(s, ROWS, null, "Region", "Kind");
		assertEquals("East", s.getFormattedText(1, 5));
		PivotField kind = pr.findField("Kind").getFieldAPI();
		// With Kind first, its first item A takes the first row label in place of East.
		kind.setPosition(0);
		assertEquals(0, kind.getPosition());
		assertEquals("A", s.getFormattedText(1, 5));
		assertEquals(Orientation.EArea.eRow, kind.getOrientation());
		// moved to the column area through the area's API
		pr.getColumnArea().getAPI().addField(kind);
		assertEquals(Orientation.EArea.eColumn, kind.getOrientation());
		assertEquals("East", s.getFormattedText(2, 5));
		assertEquals(10, s.getNumber(2, 6, false));
		// a data field is hidden: it leaves the range
		PivotField sum = pr.getSummaryFields().get(0).getFieldAPI();
		sum.hide();
		assertEquals(0, pr.getSummaryFields().size());
		assertThrows(DuplicateNameException.class, () -> kind.setName("Region"));
	}

	@Test
	void itemsAreRenamedHiddenAndReordered() throws Exception
	{
		Sheet s = new Workbook2().sheetImpl();
		PivotRange pr = PivotRangeTest.table(s, ROWS, null, "Region", "Kind");
		pr.findField("Kind").getFieldAPI().hide();
		pr.update();
		PivotField region = pr.findField("Region").getFieldAPI();
		PivotFieldItem west = region.getItem("West");
		west.setName("W");
		// The new name shows without an update call.
		assertEquals("W", s.getFormattedText(2, 5));
		west.setPosition(0);
		pr.update();
		assertEquals("W", s.getFormattedText(1, 5));
		assertEquals(29, s.getNumber(1, 6, false));
		west.setVisibility(false);
		assertEquals("East", s.getFormattedText(1, 5));
		assertEquals(16, s.getNumber(1, 6, false));
		// After the move, item 1 is East; the name w clashes with W regardless of case.
		assertThrows(DuplicateNameException.class, () -> region.getItem(1).setName("w"));
		// Region is a row field, so choosing a page item on it is refused.
		assertThrows(PivotFormulaException.class, () -> region.setPage("East"));
		// a page field: one item, then all of them again for no item
		west.setVisibility(true);
		PivotField kind = pr.findField("Kind").getFieldAPI();
		pr.getPageArea().getAPI().addField(kind);
		kind.setPage("A");
		// The page field pushes the table two rows lower, which puts the grand total in G6; only
		// A's records count, 10 + 25 = 35.
		assertEquals(35, s.getNumber(5, 6, false));
		kind.setPage((PivotFieldItem) null);
		assertEquals(45, s.getNumber(5, 6, false));
	}

	@Test
	void anItemWithHiddenDetailShowsOneLine() throws Exception
	{
		Sheet s = new Workbook2().sheetImpl();
		PivotRange pr = PivotRangeTest.table(s, ROWS, null, "Region", "Kind");
		pr.findField("Region").getFieldAPI().getItem("East").setShowDetail(false);
		assertEquals("East", s.getFormattedText(1, 5));
		// East's one line holds its total, 16, in the value column H, while West keeps its Kind
		// lines, A first on row 3.
		assertEquals(16, s.getNumber(1, 7, false));
		assertEquals("West", s.getFormattedText(2, 5));
		assertEquals("A", s.getFormattedText(2, 6));
		assertEquals(25, s.getNumber(2, 7, false));
	}

	@Test
	void aFieldRenamedShowsAtOnceAndNamesAndShownValuesGoWithTheTableToAnotherSheet() throws Exception
	{
		Sheet s = new Workbook2().sheetImpl();
		PivotRange pr = PivotRangeTest.table(s, ROWS, null, "Region", "Kind");
		PivotField region = pr.findField("Region").getFieldAPI();
		region.setName("Area");
		assertEquals("Area", s.getFormattedText(0, 5));
		region.getItem("West").setName("W");
		PivotField sum = pr.getSummaryFields().get(0).getFieldAPI();
		PivotDataField ds = (PivotDataField) sum.getDataFieldSettings();
		ds.setCalculation(DataFieldSettings.ECalculationType.ePercentOfTotal);
		sum.setDataFieldSettings(ds);
		s.getBook().insertSheets(1, 1);
		Sheet other = s.getBook().getSheet(1);
		// Reopening at A1 of the inserted sheet keeps the field name, the item name and the
		// percent calculation.
		PivotRange moved = PivotWorkbook.reopen(pr, other, 0, 0);
		assertEquals("Area", other.getFormattedText(0, 0));
		// the value the cell shows: 29 of 45
		assertEquals(29.0 / 45, moved.getPivotData("Area[W]").getValue(), 1e-9);
		// There East with A, B and its total fills rows 2 to 4 and West fills rows 5 to 7, so the
		// grand total lands in row 8 of the value column C.
		assertEquals("100.00%", other.getFormattedText(7, 2));
	}

	@Test
	void aRefusedGroupingOrFieldLeavesTheTableAsItWas() throws Exception
	{
		Workbook2 m = new Workbook2();
		Sheet s = m.sheetImpl();
		PivotRange pr = PivotRangeTest.table(s, new String[][] { { "Day", "Kind", "Amount" }, { "45306", "A", "10" },
			{ "45337", "B", "4" }, { "45664", "A", "6" } }, null, "Day");
		ModelBounds b = m.getCellFormat(1, 0, 3, 0);
		b.setCustomFormat("m/d/yyyy");
		m.setCellFormat(b, 1, 0, 3, 0);
		// The refresh reads the source again after the date format is set on A2:A4.
		pr.refresh();
		PivotField day = pr.findField("Day").getFieldAPI();
		PivotGrouping g = (PivotGrouping) day.createFieldGroupDef();
		g.setDateTypeEnabled(FieldGroupDef.EDateType.eYears, true);
		day.applyFieldGroupDef(g);
		g.setDateTypeEnabled(FieldGroupDef.EDateType.eDays, true);
		// Adding days on top of the years already applied is refused.
		assertThrows(PivotException.class, () -> day.applyFieldGroupDef(g));
		pr.update();
		// The years grouping applied before still shows, 2025 at F5.
		assertEquals("2025", s.getFormattedText(4, 5));
		// a table at I1 is in the way of a quarters column and of Kind's columns
		PivotWorkbook.create(s, new RangeRef2(0, 0, 3, 2), s, 0, 8).update();
		g.setDateTypeEnabled(FieldGroupDef.EDateType.eDays, false);
		g.setDateTypeEnabled(FieldGroupDef.EDateType.eQuarters, true);
		// The quarters level needs another column, which the table at I1 blocks, so the grouping
		// is refused.
		assertThrows(PivotRangeException.class, () -> day.applyFieldGroupDef(g));
		PivotField kind = pr.findField("Kind").getFieldAPI();
		assertThrows(PivotRangeException.class, () -> pr.getColumnArea().getAPI().addField(kind));
		// The refused move leaves Kind hidden.
		assertEquals(Orientation.EArea.eHidden, kind.getOrientation());
		pr.setName("Days");
		pr.refresh();
		// After the rename and refresh, the header still names Day2, the field the years grouping
		// added.
		assertEquals("Day2", s.getFormattedText(0, 5));
	}
}
