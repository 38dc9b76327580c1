package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import pivot.*;
import R.Sheet;
import R.Workbook2;
import text.collation.InvalidIndexException;

class PivotCalcItemTest
{
	private static final String[][] ROWS = { { "Region", "Kind", "Amount" }, { "East", "A", "10" }, { "West", "B", "4" },
		{ "East", "B", "6" }, { "West", "A", "25" }, { "East", "A", "3" } };

	@Test
	void calculatedItemsAreComputedInTheTable() throws Exception
	{
		Sheet s = new Workbook2().sheetImpl();
		PivotRange pr = PivotRangeTest.table(s, ROWS, "Kind", "Region");
		// Both is East plus twice West: 13 + 50 under A and 19 + 58 in the total column.
		pr.addCalculatedItem(pr.findField("Region"), "Both", "=East + Region[West]*2");
		// Items are numbered from 1 in source order: Region[1] is East and #2 is West, so under B
		// this is 6 - 4.
		pr.addCalculatedItem(pr.findField("Region"), "Diff", "Region[1] - #2");
		// A formula naming an item of another field is refused when it is added.
		assertThrows(PivotFormulaException.class, () -> pr.addCalculatedItem(pr.findField("Region"), "Bad", "Kind[A]"));
		pr.update();
		// rows: header 0-1, East 2, West 3, Both 4, Diff 5, Grand Total 6; columns A 6, B 7, total 8
		assertEquals("Both", s.getFormattedText(4, 5));
		assertEquals(13 + 25 * 2, s.getNumber(4, 6, false));
		assertEquals(19 + 29 * 2, s.getNumber(4, 8, false));
		assertEquals(6 - 4, s.getNumber(5, 7, false));
		assertEquals("Grand Total", s.getFormattedText(6, 5));
		// a column AB = A - B: the corner counts the lines Both (126) and Diff (-24) with their AB, and AB of the other lines (28)
		pr.findField("Kind").getFieldAPI().addCalculatedItem("AB", "A - B");
		// Both is 63 under A, 14 under B and 49 under AB, which makes 126. Diff is -12, 2 and -14,
		// which makes -24.
		assertEquals(48 + 126 - 24 + 28, s.getNumber(6, 9, false));
		// a hidden calculated item leaves the table and its totals
		pr.findField("Region").getFieldAPI().getItem("Both").setVisibility(false);
		// With Both gone, Diff moves up to row 4, Grand Total to row 5, and the corner reads 48 -
		// 24 + 28 = 52.
		assertEquals("Diff Grand Total " + (48 - 24 + 28), s.getFormattedText(4, 5) + " " + s.getFormattedText(5, 5) + " " + s.getFormattedText(5, 9));
		// auto show is refused on Region, whose items Diff names by number, and taken on Kind, whose items AB names
		PivotField region = pr.findField("Region").getFieldAPI(), kind = pr.findField("Kind").getFieldAPI();
		PivotFieldSettingsImpl rs = (PivotFieldSettingsImpl) region.getFieldSettings(), ks = (PivotFieldSettingsImpl) kind.getFieldSettings();
		rs.setAutoShowEnabled(true);
		ks.setAutoShowEnabled(true);
		assertThrows(PivotFormulaException.class, () -> region.setFieldSettings(rs));
		kind.setFieldSettings(ks);
	}

	@Test
	void aBracketWithASignAloneIsABadFormula() throws Exception
	{
		Sheet s = new Workbook2().sheetImpl();
		PivotRange pr = PivotRangeTest.table(s, ROWS, "Kind", "Region");
		// A lone sign in brackets is refused, and so is an eleven-digit item number; neither is
		// taken as some item.
		assertThrows(PivotFormulaException.class, () -> pr.addCalculatedItem(pr.findField("Region"), "Bad", "Region[+] + 1"));
		assertThrows(PivotFormulaException.class, () -> pr.addCalculatedItem(pr.findField("Region"), "Big", "Region[99999999999]"));
	}

	@Test
	void calculatedItemsThroughTheFieldApi() throws Exception
	{
		Sheet s = new Workbook2().sheetImpl();
		PivotRange pr = PivotRangeTest.table(s, ROWS, "Kind", "Region");
		PivotField region = pr.findField("Region").getFieldAPI();
		// An ungrouped source field passes the check without throwing.
		region.checkCanAddCalculatedItem();
		assertEquals("Both", region.addCalculatedItem("Both", "East + West").getName());
		assertEquals(1, region.getCalculatedItemCount());
		assertEquals("Both", region.getCalculatedItem(0).getName());
		assertEquals("Both", s.getFormattedText(4, 5));
		// The total column of Both is 19 + 29 = 48. After the formula becomes East - West it is 19
		// - 29 = -10.
		assertEquals(48, s.getNumber(4, 8, false));
		// found by its name; its formula reads back as given and is replaced
		PivotFieldItem both = region.getItem("Both");
		assertEquals("East + West", both.getFormula());
		both.setFormula("East - West");
		assertEquals("East - West", both.getFormula());
		assertEquals(-10, s.getNumber(4, 8, false));
		// East comes from the source, so it has no formula to replace.
		assertThrows(PivotFormulaException.class, () -> region.getItem("East").setFormula("West"));
		// it is no item of the source to show alone in a page field
		pr.getPageArea().getAPI().addField(region);
		assertThrows(PivotFormulaException.class, () -> region.setPage("Both"));
		pr.getRowArea().getAPI().addField(region);
		// Names are matched without regard to case: "both" deletes Both, and a second delete by
		// name throws.
		region.deleteCalculatedItem("both");
		assertEquals(0, region.getCalculatedItemCount());
		// the table stays two rows down, where the page field put it
		assertEquals("Grand Total", s.getFormattedText(6, 5));
		assertThrows(PivotFormulaException.class, () -> region.deleteCalculatedItem("Both"));
		// the data fields of a field are its summaries
		PivotField amount = pr.findField("Amount").getFieldAPI();
		assertEquals(1, amount.getSummaryCount());
		assertEquals("Sum of Amount", amount.getSummary(0).getName());
		assertEquals(0, region.getSummaryCount());
		// There is one summary, so index 1 is out of range.
		assertThrows(InvalidIndexException.class, () -> amount.getSummary(1));
		// a grouped field takes none
		pr.findField("Amount").getCacheField().groupNumeric(0, 29, 10);
		assertThrows(PivotFormulaException.class, amount::checkCanAddCalculatedItem);
	}

	@Test
	void itemReferencesFindTheBodyValue() throws Exception
	{
		Sheet s = new Workbook2().sheetImpl();
		PivotRange pr = PivotRangeTest.table(s, ROWS, "Kind", "Region");
		pr.update();
		// East under A is 10 + 3 = 13, and the West row total is 4 + 25 = 29.
		assertEquals(13, pr.getPivotData("Region[East] 'Kind'[A]").getValue());
		assertEquals(29, pr.getPivotData("Region[West]").getValue());
		// Unlike a calculated formula, a lookup by item number finds nothing here, just as an
		// unknown name finds nothing.
		assertNull(pr.getPivotData("Region[2]"));
		assertNull(pr.getPivotData("Region[Nowhere]"));
		// with two data fields, the one named; an item named alone; names before or after a field's item
		pr.addDataField(pr.findField("Region"));
		pr.update();
		assertEquals(13, pr.getPivotData("Sum of Amount East Kind[A]").getValue());
		assertEquals(4, pr.getPivotData("Region[West] Kind[B] Sum of Amount").getValue());
	}

	@Test
	void calculatedItemsStayThroughARefresh() throws Exception
	{
		Sheet s = new Workbook2().sheetImpl();
		PivotRange pr = PivotRangeTest.table(s, ROWS, "Kind", "Region");
		pr.addCalculatedItem(pr.findField("Region"), "Diff", "East - West");
		// a new item comes before the ones the formula names
		s.setEntry(5, 0, "Central");
		pr.refresh();
		// rows: Central 2, East 3, West 4, Diff 5
		assertEquals("Diff", s.getFormattedText(5, 5));
		assertEquals(16 - 29, s.getNumber(5, 8, false));
	}

	@Test
	void aCalculatedItemNamingAnItemGoneFromTheSourceShowsAnError() throws Exception
	{
		Sheet s = new Workbook2().sheetImpl();
		String[][] rows = { { "Region", "Amount" }, { "East", "10" }, { "West", "4" }, { "South", "6" }, { "West", "25" } };
		PivotRange pr = PivotRangeTest.table(s, rows, null, "Region");
		pr.addCalculatedItem(pr.findField("Region"), "EW", "East + West");
		// Both West rows are renamed, so no item named West remains for EW.
		s.setEntry(2, 0, "Ouest");
		s.setEntry(4, 0, "Ouest");
		pr.refresh();
		// rows: East 1, Ouest 2, South 3, EW 4
		assertEquals("EW", s.getFormattedText(4, 5));
		assertEquals("#REF!", s.getFormattedText(4, 6));
		// West back in one row counts again: rows East 1, Ouest 2, South 3, West 4, EW 5
		s.setEntry(2, 0, "West");
		pr.refresh();
		assertEquals(10 + 4, s.getNumber(5, 6, false));
		// so does a number no item has (of 4)
		pr.addCalculatedItem(pr.findField("Region"), "Far", "East + #9");
		pr.update();
		assertEquals("#REF!", s.getFormattedText(6, 6));
	}

	@Test
	void calculatedItemsOfAColumnFieldShowAsTheValuesAskAndKeepANewName() throws Exception
	{
		Sheet s = new Workbook2().sheetImpl();
		PivotRange pr = PivotRangeTest.table(s, ROWS, "Kind", "Region");
		PivotField kind = pr.findField("Kind").getFieldAPI();
		kind.addCalculatedItem("Gap", "A - B");
		// The rename keeps the formula. Gap is 38 - 10 = 28 in the total column, so the grand
		// total becomes 48 + 28 = 76.
		kind.getItem("Gap").setName("A less B");
		PivotField sum = pr.getSummaryFields().get(0).getFieldAPI();
		PivotDataField ds = (PivotDataField) sum.getDataFieldSettings();
		ds.setCalculation(DataFieldSettings.ECalculationType.ePercentOfTotal);
		sum.setDataFieldSettings(ds);
		pr.update();
		// columns A 6, B 7, A less B 8, total 9; rows East 2, West 3, Grand Total 4
		assertEquals("A less B", s.getFormattedText(1, 8));
		assertEquals("A less B", kind.getCalculatedItem(0).getName());
		// the grand total 76 counts the calculated column (38 - 10) too
		assertEquals("9.21%", s.getFormattedText(2, 8));
		assertEquals(21.0 / 76, pr.getPivotData("Region[West] Kind[A less B]").getValue(), 1e-9);
		// hidden, it is an item the table does not show: #REF!, whose value is 0
		kind.getItem("A less B").setVisibility(false);
		assertEquals(0, pr.getPivotData("Region[West] Kind[A less B]").getValue());
		// no other item of the field, calculated or not, has the new name
		kind.addCalculatedItem("AB", "A + B");
		// Name clashes ignore case, so "a LESS b" collides with "A less B".
		assertThrows(DuplicateNameException.class, () -> kind.getItem("AB").setName("a LESS b"));
	}

	@Test
	void calculatedItemsBesideAnotherFieldShowAtTheirFieldsLevel() throws Exception
	{
		Sheet s = new Workbook2().sheetImpl();
		PivotRange pr = PivotRangeTest.table(s, ROWS, null, "Region", "Kind");
		pr.findField("Region").getFieldAPI().addCalculatedItem("EW", "East + West");
		// rows: East 1-3, West 4-6, EW with its kinds 7-8 and its total 9
		assertEquals("EW", s.getFormattedText(7, 5));
		// EW is 13 + 25 = 38 under A and 6 + 4 = 10 under B.
		assertEquals(38, s.getNumber(7, 7, false));
		assertEquals(10, s.getNumber(8, 7, false));
		assertEquals("EW Total", s.getFormattedText(9, 5));
		// on the columns: East 6-8, West 9-11, EW 12-14
		pr.findField("Region").setArea(pr.getColumnArea(), -1);
		pr.findField("Kind").setArea(pr.getColumnArea(), -1);
		pr.update();
		assertEquals("EW", s.getFormattedText(1, 12));
		// Row 3 is the first value row, and column 13 is EW under B: 10.
		assertEquals(10, s.getNumber(3, 13, false));
	}
}
