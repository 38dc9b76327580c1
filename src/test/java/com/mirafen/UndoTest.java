package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import R.ConditionalFormat;
import R.ModelBounds;
import R.RangeRef2;
import R.UndoAdapter;
import R.Workbook2;

/** An undo puts back what its own edit changed, and nothing else, through the window's model. */
class UndoTest
{
	private final View m_view = new View();
	private final Workbook2 m = m_view.getBookModel();
	private final UndoAdapter m_undo = m_view.getSheetController().getUndoAdapter();

	@Test
	void undoesATypedEntryASortAndAFormatEachApart() throws Exception
	{
		m.setEntry(0, 0, "1");
		m_view.getSheetController().getAction().autoFill(new RangeRef2(0, 0, 0, 0), new RangeRef2(0, 0, 2, 0));
		m.setSelection(0, 1, 0, 1);
		m.startEdit(false, true, false);
		m_view.getSheetController().setEditText("hello");
		m.endEdit();
		assertEquals("hello", m.getEntry(0, 1));
		m_undo.undo();
		assertEquals("", m.getEntry(0, 1));
		assertEquals("1", m.getEntry(2, 0));           // the fill stays
		m_undo.undo();
		assertEquals("", m.getEntry(2, 0));
		m_undo.redo();
		m_undo.redo();
		assertEquals("hello", m.getEntry(0, 1));
		m.setEntry(1, 0, "a");
		m.sort(0, 0, 2, 0, false, new int[] { 1 });     // 1, a, 1 to 1, 1, a
		ModelBounds f = m.getCellFormat(0, 0, 0, 0);
		f.setFontBold(true);
		m.setCellFormat(f, 0, 0, 0, 0);
		m_undo.undo();
		assertEquals(false, m.getCellFormat(0, 0, 0, 0).isFontBold());
		assertEquals("a", m.getEntry(2, 0));
		m_undo.undo();
		assertEquals("a", m.getEntry(1, 0));
		m.readFromBlob(m.writeToBlob());
		assertEquals(false, m_undo.canUndo(), "a book read starts with no undo history");
	}

	@Test
	void anEditOfACellSavesThatCellNotTheWholeBook() throws Exception
	{
		for (int i = 0; i < 100000; i++)
			m.setNumber(i / 10, i % 10, i);
		long t = System.nanoTime();
		for (int k = 0; k < 20; k++)
			m.clearRange(k, 0, k, 0, (short) 2);
		assertTrue(System.nanoTime() - t < 1000000000L, "20 clears of a cell among 100,000 took " + (System.nanoTime() - t) / 1000000 + " ms");
	}

	@Test
	void undoesAnInsertWithWhatItMovedButNotLaterEntries() throws Exception
	{
		m.setEntry(2, 0, "moved");
		m.setRowHeight(2, 2, 600, false, false);
		m.setRowHidden(3, true);
		m.setDefinedName("Cell", "$A$3");
		m.setSelection(2, 0, 2, 0);
		ConditionalFormat cf = new ConditionalFormat();
		cf.setCellValueRule(ConditionalFormat.eEqual, "1", null);
		m.setConditionalFormats(new ConditionalFormat[] { cf });
		m.insertRange(0, 0, 1, 0, (short) 4);           // two rows above
		m.setEntry(9, 9, "typed later");
		m.setRowHeight(9, 9, 900, false, false);
		assertEquals(600, m.getRowHeight(4));
		m_undo.undo();
		assertEquals("moved", m.getEntry(2, 0));
		assertEquals("typed later", m.getEntry(9, 9));
		assertEquals(900, m.getRowHeight(9));
		assertEquals(600, m.getRowHeight(2));
		assertEquals(true, m.isRowHidden(3));
		assertEquals("Sheet1!$A$3", m.getDefinedName("Cell"));
		m.setSelection(4, 0, 4, 0);
		assertEquals(0, m.getConditionalFormats().length);
		m.setSelection(2, 0, 2, 0);
		assertEquals(1, m.getConditionalFormats().length);
	}

	@Test
	void undoesARowDeleteWithTheShapesAndChartSeriesItMoved() throws Exception
	{
		R.ChartObject chart = ChartWindowTest.chart(m, "A1:C4");
		R.CellAnchor a = (R.CellAnchor) chart.getClientAnchorReadOnly();
		int row1 = a.getRow1();
		m.setSelection(1, 5, 1, 5);
		ConditionalFormat cf = new ConditionalFormat();
		cf.setCellValueRule(ConditionalFormat.eEqual, "1", null);
		m.setConditionalFormats(new ConditionalFormat[] { cf });
		m.deleteRange(0, 0, 1, 0, (short) 4);           // the header row and a row of data go
		m_undo.undo();
		assertEquals(1, m.getConditionalFormats().length); // a format whose area went comes back
		assertEquals(row1, a.getRow1());
		assertEquals("=Sheet1!$C$2:$C$4", chart.getSeriesYValueFormula(1));
		assertEquals(40, chart.getChart().getSeriesAPI(1).getValues()[0]);
		m_undo.redo();
		assertEquals(row1 - 2, a.getRow1());
	}

	@Test
	void anInsertAndItsUndoMoveHyperlinksValidationsTheAutoFilterAndLinkedCells() throws Exception
	{
		m.addHyperlink(0, 0, 2, 0, 2, "tip", 0, "Sheet1!A1");
		m.setSelection(3, 0, 3, 0);
		m.setDataValidation(m.CreateDataValidation());
		m.sheetImpl().getDataFilter().setRange(new R.Area(4, 0, 6, 1));
		GRObject box = m.addObject(GRObject.eCheckBox, 10, 10, 90, 25), list = m.addObject(GRObject.eListBox, 10, 30, 90, 60);
		box.setCell(GRObject.eCellValue, 7, 1);
		list.setCell(GRObject.eCellValue, 8, 1);
		m.insertRange(0, 0, 1, 0, (short) 4);           // two rows above them all
		assertEquals("C3", m.getHyperlinks(0)[0].getRange());
		assertEquals(null, m.getValidation(3, 0));
		assertEquals(true, m.getValidation(5, 0) != null);
		assertEquals(6, m.getAutoFilter().getRange().getRow1());
		assertEquals(8, m.getAutoFilter().getRange().getRow2());
		assertEquals(9, box.getCellRow());
		assertEquals(10, list.getCellRow());
		m_undo.undo();
		assertEquals("C1", m.getHyperlinks(0)[0].getRange());
		assertEquals(true, m.getValidation(3, 0) != null);
		assertEquals(4, m.getAutoFilter().getRange().getRow1());
		assertEquals(7, box.getCellRow());
		assertEquals(8, list.getCellRow());
		m.deleteRange(0, 0, 8, 0, (short) 4);           // their cells go, and so do they
		assertEquals(0, m.getHyperlinks(0).length);
		assertEquals(null, m.getAutoFilter());
		assertEquals(-1, box.getCellRow());
		m_undo.undo();
		assertEquals("C1", m.getHyperlinks(0)[0].getRange());
		assertEquals(true, m.getValidation(3, 0) != null);
		assertEquals(6, m.getAutoFilter().getRange().getRow2());
		assertEquals(8, list.getCellRow());
	}
}
