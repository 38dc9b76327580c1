package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import pivot.*;
import R.RangeRef2;
import R.Sheet;

class PivotHitToolTest
{
	private final View m_view = new View();
	private final Sheet s = m_view.getBookModel().sheetImpl();
	private final SheetContext m_context = new SheetContext(m_view.getSheetController(), m_view.getSheetView());

	// Region down, Kind across, sum of Amount at F1: labels in F2.., values from G3
	private PivotRange table() throws Exception
	{
		String[][] rows = { { "Region", "Kind", "Amount" }, { "East", "A", "10" }, { "West", "B", "4" },
			{ "East", "B", "6" }, { "West", "A", "25" }, { "East", "A", "3" } };
		for (int r = 0; r < rows.length; r++)
			for (int c = 0; c < 3; c++)
				s.setEntry(r, c, rows[r][c]);
		PivotRange pr = PivotWorkbook.create(s, new RangeRef2(0, 0, 5, 2), s, 0, 5);
		pr.findField("Region").setArea(pr.getRowArea(), -1);
		pr.findField("Kind").setArea(pr.getColumnArea(), -1);
		pr.addDataField(pr.findField("Amount"));
		pr.addCalculatedItem(pr.findField("Region"), "Both", "East+West");
		pr.update();
		return pr;
	}

	@Test
	void doubleClickOnAValueShowsItsRecords() throws Exception
	{
		PivotRange pr = table();
		view.HitHandler tool = m_context.createDblClickTool();
		assertFalse(tool.hitAt(2, 5, 2.5, 5.5));        // a row label
		assertFalse(tool.hitAt(4, 6, 4.5, 6.5));        // a calculated item's value
		assertTrue(tool.hitAt(2, 6, 2.5, 6.5));         // East, A
		int sheets = s.getBook().getSheetCount();
		assertTrue(tool.dblClk());
		assertEquals(sheets + 1, s.getBook().getSheetCount());
		Sheet detail = s.getBook().getSheet(s.getSheetNumber() - 1);
		assertEquals("Amount", detail.getFormattedText(0, 2));
		assertEquals(10, detail.getNumber(1, 2, false));
		assertEquals(3, detail.getNumber(2, 2, false));
		assertEquals("", detail.getFormattedText(3, 0));
		pr.setDrillDownEnabled(false);
		assertFalse(tool.hitAt(2, 6, 2.5, 6.5));
	}

	@Test
	void fieldButtonSelectsTheField() throws Exception
	{
		PivotRange pr = table();
		view.HitHandler tool = m_context.createSelectTool();
		assertFalse(tool.hitAt(1, 6, 1.5, 6.1));        // the label "A" right of "Region"
		assertTrue(tool.hitAt(1, 5, 1.5, 5.5));         // the button of "Region" (F2), where it is painted
		assertTrue(tool.down());
		assertEquals(pr.findField("Region"), m_context.getPivotView().getSelection().getFields().get(0));
		assertTrue(tool.hitAt(0, 6, 0.5, 6.8));         // the button of "Kind" (G1)
		tool.down();
		assertEquals(1, m_context.getPivotView().getSelection().getFields().size());
		assertEquals(pr.findField("Kind"), m_context.getPivotView().getSelection().getFields().get(0));
	}

	@Test
	void labelsSelectTheirItems() throws Exception
	{
		table();
		view.HitHandler rows = m_context.createItemSelectTool(1), cols = m_context.createItemSelectTool(2);
		assertFalse(rows.hitAt(3, 5, 3.5, 5.5));        // right of the left quarter
		assertTrue(rows.hitAt(3, 5, 3.5, 5.1));         // "West"
		rows.down();
		assertEquals("West", m_context.getPivotView().getSelection().getItems().get(0).getName().toString());
		assertFalse(cols.hitAt(1, 7, 1.6, 7.5));        // below the upper 40 %
		assertTrue(cols.hitAt(1, 7, 1.2, 7.5));         // "B"
		cols.down();
		assertEquals(1, m_context.getPivotView().getSelection().getItems().size());
		assertEquals("B", m_context.getPivotView().getSelection().getItems().get(0).getName().toString());
	}
}
