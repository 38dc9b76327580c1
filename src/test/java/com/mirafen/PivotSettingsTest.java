/*
 * Tests that the settings objects of a pivot table's fields take effect once they are set back on
 * the field and the table is laid out again with update. The settings covered are a row field's
 * name, sort, hidden and auto-shown items; a data field's function, name, calculation and number
 * format; and the list of data fields. Each test builds a table from a small grid through
 * PivotRangeTest.table and reads results from sheet cells by zero-based row and column, so column
 * 5 is F and column 6 is G. A name already used by another field is expected to throw
 * DuplicateNameException and leave the field as it was.
 */
package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import pivot.*;
import R.Sheet;
import R.Workbook2;
import text.collation.FieldNumberFormat;

class PivotSettingsTest
{
	// Region in rows, Sum of Amount; the table starts at F1
	private static final String[][] ROWS = { { "Region", "Amount" }, { "East", "10" }, { "West", "4" }, { "East", "6" },
		{ "North", "25" } };

	@Test
	void fieldSettingsRenameSortByDataFieldAndHideItems() throws Exception
	{
		Sheet s = new Workbook2().sheetImpl();
		PivotRange pr = PivotRangeTest.table(s, ROWS, null, "Region");
		PivotField region = pr.findField("Region").getFieldAPI();
		PivotFieldSettingsImpl fs = (PivotFieldSettingsImpl) region.getFieldSettings();
		assertEquals("Region", fs.getName());
		assertEquals(2, fs.getAutoSortFieldCount());
		fs.setName("Area");
		fs.setAutoSortOption(PivotFieldSettings.EAutoSortOption.eDescending);
		fs.setAutoSortField("Sum of Amount");
		// setVisibility works by position, so the index of "West" in the settings' item list picks
		// the item to hide.
		fs.setVisibility(Arrays.asList(fs.getItems()).indexOf("West"), false);
		// Changes made on fs reach the table only when they are set back on the field and laid out
		// by update.
		region.setFieldSettings(fs);
		pr.update();
		assertEquals("Area", region.getName());
		// The sums from ROWS are East 10 + 6 = 16, West 4 and North 25. Sorted descending with
		// West hidden, North comes first, then East, and Grand Total falls to row 3.
		assertEquals("North", s.getFormattedText(1, 5));
		assertEquals("East", s.getFormattedText(2, 5));
		assertEquals(16, s.getNumber(2, 6, false));
		assertEquals("Grand Total", s.getFormattedText(3, 5));
		// auto show: the top item by Sum of Amount
		fs.setVisibility(Arrays.asList(fs.getItems()).indexOf("West"), true);
		fs.setAutoShowEnabled(true);
		fs.setNumAutoShowItems(1);
		region.setFieldSettings(fs);
		pr.update();
		// With one auto-shown item, only the top one by the sort field is kept: North at 25. Grand
		// Total moves up to row 2.
		assertEquals("North", s.getFormattedText(1, 5));
		assertEquals("Grand Total", s.getFormattedText(2, 5));
		// a name taken by another field leaves the field as it was
		fs.setName("Amount");
		assertThrows(DuplicateNameException.class, () -> region.setFieldSettings(fs));
		assertEquals("Area", region.getName());
	}

	@Test
	void dataFieldSettingsChangeTheFunctionAndFormat() throws Exception
	{
		Sheet s = new Workbook2().sheetImpl();
		PivotRange pr = PivotRangeTest.table(s, ROWS, null, "Region");
		// a second data field of Amount takes the next number, so its settings save as they load
		PivotField count = pr.addDataField(pr.findField("Amount")).getFieldAPI();
		count.setDataFieldSettings(count.getDataFieldSettings());
		assertEquals("Sum of Amount2", count.getName());
		assertThrows(DuplicateNameException.class, () -> count.setName("Sum of Amount")); // the other data field's name
		// a source field of the default name counts too
		PivotRange named = PivotRangeTest.table(new Workbook2().sheetImpl(), new String[][] { { "Sum of Amount", "Amount" }, { "East", "10" } }, null, "Sum of Amount");
		// A source field already named "Sum of Amount" pushes the first data field's default name
		// on to "Sum of Amount2".
		assertEquals("Sum of Amount2", named.getSummaryFields().get(0).getName().toString());
		PivotField sum = pr.getSummaryFields().get(0).getFieldAPI();
		PivotDataField ds = (PivotDataField) sum.getDataFieldSettings();
		assertEquals(PivotFunctions.EFunctionType.eSum, ds.getFunction());
		ds.setFunction(PivotFunctions.EFunctionType.eCount);
		ds.setName("Lines");
		ds.setCalculation(DataFieldSettings.ECalculationType.ePercentOfTotal);
		// Choosing percent of total puts the "0.00%" format into the settings before they are
		// saved.
		assertEquals("0.00%", ((FieldNumberFormat) ds.getNumberFormat()).getCustomFormat());
		sum.setDataFieldSettings(ds);
		pr.update();
		assertEquals("Lines", sum.getName());
		// East has 2 of the 4 lines
		assertEquals(0.5, s.getNumber(1, 6, false));
		assertEquals("50.00%", s.getFormattedText(1, 6));
		assertEquals(7, pr.getSummaryFields().get(0).getCalculationIndex());
		assertEquals("0.00%", pr.getSummaryFields().get(0).getValueFormat().getFormat());
		// The second data field still sums Amount, so East reads 10 + 6 = 16 under its own name.
		assertEquals(16, pr.getPivotData("Sum of Amount2 Region[East]").getValue());
	}

	@Test
	void summarySettingsNameTheDataFieldsAndHideOne() throws Exception
	{
		Sheet s = new Workbook2().sheetImpl();
		PivotRange pr = PivotRangeTest.table(s, ROWS, null, "Region");
		// Adding Region as a data field gives the table two data fields, so the summary settings
		// list two items.
		pr.addDataField(pr.findField("Region"));
		PivotField sum = pr.getSummaryFields().get(0).getFieldAPI();
		SummaryFieldSettingsImpl ss = (SummaryFieldSettingsImpl) sum.getSummaryFieldSettings();
		assertEquals("Sum of Amount", ss.getItems()[0]);
		ss.setName("Region");
		// "Region" is a source field's name, so it is refused just as another data field's name
		// would be.
		assertThrows(DuplicateNameException.class, () -> sum.setSummaryFieldSettings(ss));
		ss.setName("Values");
		// Hiding item 1 takes the second data field out, which leaves one summary field.
		ss.setVisibility(1, false);
		sum.setSummaryFieldSettings(ss);
		assertEquals("Values", pr.getSummaryArea().getName().toString());
		assertEquals(1, pr.getSummaryFields().size());
	}

	@Test
	void valuesShowAgainstABaseFieldAndItem() throws Exception
	{
		Sheet s = new Workbook2().sheetImpl();
		String[][] rows = { { "Region", "Kind", "Amount" }, { "East", "A", "10" }, { "West", "B", "4" },
			{ "East", "B", "6" }, { "West", "A", "25" }, { "North", "A", "7" } };
		// rows: East 2, North 3, West 4, Grand Total 5; columns A 6, B 7, total 8
		PivotRange pr = PivotRangeTest.table(s, rows, "Kind", "Region");
		PivotField sum = pr.getSummaryFields().get(0).getFieldAPI();
		PivotDataField ds = (PivotDataField) sum.getDataFieldSettings();
		ds.setCalculation(DataFieldSettings.ECalculationType.ePercentOf);
		sum.setDataFieldSettings(ds);
		// no base field given yet: no value, and the settings read back to take one
		assertEquals("#N/A", s.getFormattedText(4, 6));
		ds = (PivotDataField) sum.getDataFieldSettings();
		ds.setCurrentBaseField("Region");
		ds.setCurrentBaseItem("East");
		sum.setDataFieldSettings(ds);
		pr.update();
		// With East as the base item, West under A is 25 / 10 = 250%. The Grand Total row has
		// nothing to compare against and shows empty.
		assertEquals("250.00%", s.getFormattedText(4, 6));
		assertEquals("", s.getFormattedText(5, 6));
		assertEquals(2.5, pr.getPivotData("Region[West] Kind[A]").getValue());
		ds.setCalculation(DataFieldSettings.ECalculationType.ePercentDifferenceFrom);
		sum.setDataFieldSettings(ds);
		pr.update();
		// As a percent difference from East, West under B is (4 − 6) / 6 = −33.33%.
		assertEquals("-33.33%", s.getFormattedText(4, 7));
		ds.setCalculation(DataFieldSettings.ECalculationType.eDifferenceFrom);
		sum.setDataFieldSettings(ds);
		// A base item index of −1 compares each item with the one before it rather than with a
		// named item.
		pr.getSummaryFields().get(0).setBaseItemIndex(-1);
		pr.update();
		// against the previous item: North less East, West less North
		assertEquals(-3, s.getNumber(3, 6, false));
		// In the totals column 8, West's 4 + 25 = 29 less North's 7 gives 22.
		assertEquals(22, s.getNumber(4, 8, false));
		ds.setCalculation(DataFieldSettings.ECalculationType.eRunningTotalIn);
		sum.setDataFieldSettings(ds);
		pr.update();
		// Running down Region under A, East 10, North 7 and West 25 add to 42 at West's row.
		assertEquals(42, s.getNumber(4, 6, false));
		ds.setCalculation(DataFieldSettings.ECalculationType.eIndex);
		sum.setDataFieldSettings(ds);
		pr.update();
		// The index is value × grand total / (row total × column total). For East under A that is
		// 10 × 52 / (16 × 42): 52 is all the Amounts, 16 is East's total and 42 is column A's
		// total.
		assertEquals(10.0 * 52 / (16 * 42), s.getNumber(2, 6, false), 1e-9);
	}
}
