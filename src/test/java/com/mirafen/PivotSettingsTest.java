package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import pivot.*;
import R.Sheet;
import R.Workbook2;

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
		PivotField3 fs = (PivotField3) region.getFieldSettings();
		assertEquals("Region", fs.getName());
		assertEquals(2, fs.getAutoSortFieldCount());
		fs.setName("Area");
		fs.setAutoSortOption(PivotFieldSettings.EAutoSortOption.eDescending);
		fs.setAutoSortField("Sum of Amount");
		fs.setVisibility(java.util.Arrays.asList(fs.getItems()).indexOf("West"), false);
		region.setFieldSettings(fs);
		pr.update();
		assertEquals("Area", region.getName());
		assertEquals("North", s.getFormattedText(1, 5));
		assertEquals("East", s.getFormattedText(2, 5));
		assertEquals(16, s.getNumber(2, 6, false));
		assertEquals("Grand Total", s.getFormattedText(3, 5));
		// auto show: the top item by Sum of Amount
		fs.setVisibility(java.util.Arrays.asList(fs.getItems()).indexOf("West"), true);
		fs.setAutoShowEnabled(true);
		fs.setNumAutoShowItems(1);
		region.setFieldSettings(fs);
		pr.update();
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
		PivotField sum = pr.getSummaryFields().get(0).getFieldAPI();
		PivotDataField ds = (PivotDataField) sum.getDataFieldSettings();
		assertEquals(PivotFunctions.EFunctionType.eSum, ds.getFunction());
		ds.setFunction(PivotFunctions.EFunctionType.eCount);
		ds.setName("Lines");
		ds.setCalculation(PivotSource2.ECalculationType.ePercentOfTotal);
		assertEquals("0.00%", ((text.collation.FieldNumberFormat) ds.getNumberFormat()).getCustomFormat());
		sum.setDataFieldSettings(ds);
		pr.update();
		assertEquals("Lines", sum.getName());
		// East has 2 of the 4 lines
		assertEquals(0.5, s.getNumber(1, 6, false));
		assertEquals("50.00%", s.getFormattedText(1, 6));
		assertEquals(7, pr.getSummaryFields().get(0).getCalculationIndex());
		assertEquals("0.00%", pr.getSummaryFields().get(0).getValueFormat().getFormat());
	}

	@Test
	void summarySettingsNameTheDataFieldsAndHideOne() throws Exception
	{
		Sheet s = new Workbook2().sheetImpl();
		PivotRange pr = PivotRangeTest.table(s, ROWS, null, "Region");
		pr.addDataField(pr.findField("Region"));
		PivotField sum = pr.getSummaryFields().get(0).getFieldAPI();
		PivotField2 ss = (PivotField2) sum.getSummaryFieldSettings();
		assertEquals("Sum of Amount", ss.getItems()[0]);
		ss.setName("Region");
		assertThrows(DuplicateNameException.class, () -> sum.setSummaryFieldSettings(ss));
		ss.setName("Values");
		ss.setVisibility(1, false);
		sum.setSummaryFieldSettings(ss);
		assertEquals("Values", pr.getSummaryArea().getName().toString());
		assertEquals(1, pr.getSummaryFields().size());
	}
}
