/*
 * Opens the window before each test and disposes it after. Undo and redo are sent as Ctrl+Z and
 * Ctrl+Y through the robot, so they go through the window's own key handling. Each test makes
 * changes through the model or the window, then checks that undo takes back exactly its own step
 * and that redo does it again. The things checked are cells, formats, sorts, inserts and deletes,
 * with the hyperlinks, validations, filters, shapes, charts and pivot tables they move. One test
 * also checks that an edit saves only its own cells, by timing it.
 */
package com.mirafen;

import static com.mirafen.WindowTests.drag;
import static com.mirafen.WindowTests.key;
import static com.mirafen.WindowTests.onEdt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.Robot;
import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import R.Area;
import R.CellAnchor;
import R.ChartObject;
import R.ConditionalFormat;
import R.ModelBounds;
import R.Sheet;
import R.Workbook2;
import pivot.PivotDataField;
import pivot.PivotField;
import pivot.PivotGrouping;
import pivot.PivotRange;
import pivot.DataFieldSettings;
import pivot.PivotWorkbook;

/** Ctrl+Z in the start's window puts back what its own edit changed, and nothing else; Ctrl+Y does it again. */
class UndoWindowTest
{
	/**
	 * The pivot source is a header row and three data rows. East sums to 10 + 25 = 35 and West to
	 * 4.
	 */
	private static final String[][] REGIONS = { { "Region", "Amount" }, { "East", "10" }, { "West", "4" }, { "East", "25" } };

	private View m_view;
	private Workbook2 m;
	private Robot m_robot;

	@BeforeEach
	void open() throws Exception
	{
		m_view = WindowTests.start();
		m = m_view.getBookModel();
		m_robot = new Robot();
	}

	@AfterEach
	void close() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(m_view).dispose());
	}

	/**
	 * Sends the keys through the window, so the view has to hold the focus when this is called.
	 */
	private void undo()
	{
		key(m_robot, KeyEvent.VK_CONTROL, KeyEvent.VK_Z);
	}

	private void redo()
	{
		key(m_robot, KeyEvent.VK_CONTROL, KeyEvent.VK_Y);
	}

	@Test
	void undoesATypedEntryASortAndAFormatEachApart() throws Exception
	{
		// Fills A1:A3 with 1 by copying down, then selects B1 so that the typed keys go there.
		onEdt(() -> {
			m.setEntry(0, 0, "1");
			m.setSelection(0, 0, 2, 0);
			m.editCopyDown();
			m.setSelection(0, 1, 0, 1);
			return null;
		});
		for (int c : new int[] { KeyEvent.VK_H, KeyEvent.VK_E, KeyEvent.VK_L, KeyEvent.VK_L, KeyEvent.VK_O, KeyEvent.VK_ENTER })
			key(m_robot, c);
		assertEquals("hello", m.getEntry(0, 1));
		// Each undo takes back one step: the first one the typed entry, the next one the copy
		// down. The two redos bring both back.
		undo();
		assertEquals("", m.getEntry(0, 1));
		assertEquals("1", m.getEntry(2, 0));           // the copy down stays
		undo();
		assertEquals("", m.getEntry(2, 0));
		redo();
		redo();
		assertEquals("hello", m.getEntry(0, 1));
		m.setEntry(1, 0, "a");
		m.sort(0, 0, 2, 0, false, new int[] { 1 });     // 1, a, 1 to 1, 1, a
		ModelBounds f = m.getCellFormat(0, 0, 0, 0);
		f.setFontBold(true);
		m.setCellFormat(f, 0, 0, 0, 0);
		// The first undo takes back only the bold format and leaves the sort, so "a" is still
		// last. The second undo takes back the sort.
		undo();
		assertEquals(false, m.getCellFormat(0, 0, 0, 0).isFontBold());
		assertEquals("a", m.getEntry(2, 0));
		undo();
		assertEquals("a", m.getEntry(1, 0));
		m.setEntry(3, 3, "kept");
		// Writes the book out and reads it back, which starts it with no undo history.
		m.readFromBlob(m.writeToBlob());
		undo();
		assertEquals("kept", m.getEntry(3, 3), "a book read starts with no undo history");
		// a formula read with a function the engine lacks keeps the file's value through an insert and its undo
		HSSFWorkbook wb = new HSSFWorkbook();
		wb.createSheet().createRow(0).createCell(0).setCellFormula("ROUND(1.26,1)");
		// evaluateAll stores the formula's result, 1.3, as a cached value in the workbook before
		// it is read.
		wb.getCreationHelper().createFormulaEvaluator().evaluateAll();
		m.readFromBlob(XlsReadTest.bytes(wb));
		m.insertRange(0, 0, 0, 0, (short) 4);
		undo();
		assertEquals(1.3, m.getNumber(0, 0));
	}

	@Test
	void aReplaceThatFindsNothingLeavesNoStep() throws Exception
	{
		onEdt(() -> {
			ModelBounds f = m.getCellFormat(0, 0, 0, 0);
			f.setFontBold(true);
			m.setCellFormat(f, 0, 0, 0, 0);
			// The replace looks in rows and columns 0 to 9 for "none". Since it finds nothing, the
			// next undo has to take back the bold format.
			return m.replace("none", "x", FindReplaceInfo.eReplaceAll, new FindReplaceInfo(m.getBook(), 0, 0, 0, 0, 9, 9));
		});
		undo();
		assertEquals(false, m.getCellFormat(0, 0, 0, 0).isFontBold());
	}

	@Test
	void undoesAClearOfGroupedSheetsOnEverySheetAndAPasteSpecial() throws Exception
	{
		// Adds a second sheet, then selects both sheets as a group so that the clear acts on each
		// of them.
		m.insertSheets(1, 1);
		m.setEntry(0, 0, 0, "5");
		m.setEntry(1, 0, 0, "b");
		m.setSheet(0);
		m.setSheetSelected(1, true);
		m.clearRange(0, 0, 0, 0, (short) 2);           // on both sheets
		assertEquals("", m.getEntry(1, 0, 0));
		undo();
		assertEquals("5", m.getEntry(0, 0, 0));
		assertEquals("b", m.getEntry(1, 0, 0));
		m.setSheetSelected(1, false);
		// B1 is A1 × 2, which is 10 with A1 at 5, and A1:B1 is pasted into row 4 as values.
		m.setEntry(0, 1, "=A1*2");
		m.setSelection(0, 0, 0, 1);
		m.editCopy();
		m.setSelection(3, 0, 3, 0);
		m.editPaste((short) 2);                         // values only
		assertEquals("10", m.getEntry(3, 1));
		undo();
		assertEquals("", m.getEntry(3, 1));
	}

	@Test
	void anEditOfACellSavesThatCellNotTheWholeBook() throws Exception
	{
		// Fills 10,000 rows of 10 columns. Twenty rounds of clear, format and sort have to finish
		// within one second, which an edit that saved the whole book would not.
		for (int i = 0; i < 100000; i++)
			m.setNumber(i / 10, i % 10, i);
		long t = System.nanoTime();
		for (int k = 0; k < 20; k++)
		{
			m.clearRange(k, 0, k, 0, (short) 2);
			m.setCellFormat(m.getCellFormat(k, 1, k, 1), k, 1, k, 1);
			m.sort(k, 2, k + 1, 2, true, new int[] { 1 });
		}
		assertTrue(System.nanoTime() - t < 1000000000L, "20 clears, formats and sorts among 100,000 cells took " + (System.nanoTime() - t) / 1000000 + " ms");
	}

	@Test
	void undoesAnInsertWithWhatItMovedButNotLaterEntries() throws Exception
	{
		// Gives the insert things to move: text and a 600 height on row 3, a hidden row 4, a name
		// on A3, and a conditional format on A3.
		m.setEntry(2, 0, "moved");
		m.setRowHeight(2, 2, 600, false, false);
		m.setRowHidden(3, true);
		m.setDefinedName("Cell", "$A$3");
		m.setSelection(2, 0, 2, 0);
		ConditionalFormat cf = new ConditionalFormat();
		cf.setCellValueRule(ConditionalFormat.eEqual, "1", null);
		m.setConditionalFormats(new ConditionalFormat[] { cf });
		m.insertRange(0, 0, 1, 0, (short) 4);           // two rows above
		// These changes come after the insert. The undo that follows must take back the insert and
		// leave them as they are.
		m.setEntry(9, 9, "typed later");
		m.setRowHeight(9, 9, 900, false, false);
		assertEquals(600, m.getRowHeight(4));
		undo();
		assertEquals("moved", m.getEntry(2, 0));
		assertEquals("typed later", m.getEntry(9, 9));
		assertEquals(900, m.getRowHeight(9));
		assertEquals(600, m.getRowHeight(2));
		assertEquals(true, m.isRowHidden(3));
		assertEquals("Sheet1!$A$3", m.getDefinedName("Cell"));
		// Conditional formats are read for the selected cell, so after the undo the format is on
		// A3 again and not on A5.
		m.setSelection(4, 0, 4, 0);
		assertEquals(0, m.getConditionalFormats().length);
		m.setSelection(2, 0, 2, 0);
		assertEquals(1, m.getConditionalFormats().length);
	}

	@Test
	void undoesARowDeleteWithTheShapesAndChartSeriesItMoved() throws Exception
	{
		// The chart is built from A1:C4. row1 is the anchor's first row before the delete.
		ChartObject chart = ChartWindowTest.chart(m, "A1:C4");
		CellAnchor a = (CellAnchor) chart.getClientAnchorReadOnly();
		int row1 = a.getRow1();
		m.setSelection(1, 5, 1, 5);
		ConditionalFormat cf = new ConditionalFormat();
		cf.setCellValueRule(ConditionalFormat.eEqual, "1", null);
		m.setConditionalFormats(new ConditionalFormat[] { cf });
		m.deleteRange(0, 0, 1, 0, (short) 4);           // the header row and a row of data go
		undo();
		assertEquals(1, m.getConditionalFormats().length); // a format whose area went comes back
		assertEquals(row1, a.getRow1());
		// After the undo, the second series reads C2:C4 again, as it did before the delete.
		assertEquals("=Sheet1!$C$2:$C$4", chart.getSeriesYValueFormula(1));
		assertEquals(40, chart.getChart().getSeriesAPI(1).getValues()[0]);
		redo();
		// Redo deletes the two rows again, and the chart moves up with them.
		assertEquals(row1 - 2, a.getRow1());
	}

	@Test
	void anInsertAndItsUndoMoveHyperlinksValidationsTheAutoFilterAndLinkedCells() throws Exception
	{
		// The hyperlink is on C1. Then A4 gets a validation, and the filter covers rows 5 to 7 of
		// columns A and B.
		m.addHyperlink(0, 0, 2, 0, 2, "tip", 0, "Sheet1!A1");
		m.setSelection(3, 0, 3, 0);
		m.setDataValidation(m.CreateDataValidation());
		m.sheetImpl().getDataFilter().setRange(new Area(4, 0, 6, 1));
		GRObject box = m.addObject(GRObject.eCheckBox, 10, 10, 90, 25), list = m.addObject(GRObject.eListBox, 10, 30, 90, 60);
		// The check box is linked to B8 and the list box to B9, given as zero-based rows 7 and 8.
		box.setCell(GRObject.eCellValue, 7, 1);
		list.setCell(GRObject.eCellValue, 8, 1);
		// Each row is expected to move down by two: C1 to C3, A4 to A6, the filter to rows 7 to 9,
		// and the links to rows 9 and 10.
		m.insertRange(0, 0, 1, 0, (short) 4);           // two rows above them all
		assertEquals("C3", m.getHyperlinks(0)[0].getRange());
		assertEquals(null, m.getValidation(3, 0));
		assertEquals(true, m.getValidation(5, 0) != null);
		assertEquals(6, m.getAutoFilter().getRange().getRow1());
		assertEquals(8, m.getAutoFilter().getRange().getRow2());
		assertEquals(9, box.getCellRow());
		assertEquals(10, list.getCellRow());
		undo();
		assertEquals("C1", m.getHyperlinks(0)[0].getRange());
		assertEquals(true, m.getValidation(3, 0) != null);
		assertEquals(4, m.getAutoFilter().getRange().getRow1());
		assertEquals(7, box.getCellRow());
		assertEquals(8, list.getCellRow());
		// Deletes rows 1 to 9, which hold every one of these cells. The box's link becomes -1, and
		// the undo has to bring all of them back.
		m.deleteRange(0, 0, 8, 0, (short) 4);           // their cells go, and so do they
		assertEquals(0, m.getHyperlinks(0).length);
		assertEquals(null, m.getAutoFilter());
		assertEquals(-1, box.getCellRow());
		undo();
		assertEquals("C1", m.getHyperlinks(0)[0].getRange());
		assertEquals(true, m.getValidation(3, 0) != null);
		assertEquals(6, m.getAutoFilter().getRange().getRow2());
		assertEquals(8, list.getCellRow());
	}

	@Test
	void undoesAShapePasteAndCut() throws Exception
	{
		GRObject box = m.addObject(GRObject.eText, 10, 10, 100, 40);
		box.setText("Hi");
		m.setSelection(box);
		m.editCopy();
		// The paste adds a second shape at index 1, and the undo has to remove it.
		m.editPaste();
		undo();
		assertEquals(null, m.getObject(1));
		m.setSelection(box);
		m.editCut();
		undo();
		assertEquals("Hi", m.getObject(0).getText());
	}

	@Test
	void undoesAndRedoesAShapeDrawnInADrawingMode() throws Exception
	{
		// Switches the model into the drawing mode that the assertion below expects to draw an
		// oval.
		onEdt(() -> { m.setMode((short) 3); return null; });
		Point on = onEdt(() -> m_view.getLocationOnScreen());
		// Drags an 80 × 40 pixel box on screen.
		drag(m_robot, new Point(on.x + 150, on.y + 100), new Point(on.x + 230, on.y + 140));
		assertEquals(GRObject.eOval, onEdt(() -> m.getObject(0).getType()));
		undo();
		assertEquals(null, onEdt(() -> m.getObject(0)));
		assertEquals(0, (int) onEdt(m::getSelectedObjectCount), "the shape taken away is not selected");
		redo();
		assertEquals(GRObject.eOval, onEdt(() -> m.getObject(0).getType()));
	}

	@Test
	void tableAndSourceFollowRowsInsertedAboveThemAndBackOnUndo() throws Exception
	{
		String[][] rows = { { "Kind", "Amount" }, { "A", "10" }, { "B", "4" }, { "A", "3" } };
		Sheet s = m.sheetImpl();
		PivotRange pr = PivotRangeTest.table(s, rows, null, "Kind");
		// Before the insert, the total for Amount, 10 + 4 + 3 = 17, is in G4.
		assertEquals(17.0, s.getNumber(3, 6, false));
		// two rows above source and table (F1:G4 goes to F3:G6); the moved source is read again
		m.insertRange(0, 0, 1, 0, (short) 4);
		// Changes the first data amount of the moved source from 10 to 20. That makes A 23, which
		// is 20 + 3, and the total 27.
		m.setEntry(3, 1, "20");
		pr.refresh();
		assertEquals("", s.getFormattedText(0, 6));
		assertEquals("Sum of Amount", s.getFormattedText(2, 6));
		assertEquals(23.0, s.getNumber(3, 6, false));
		assertEquals(27.0, s.getNumber(5, 6, false));
		assertEquals("", s.getFormattedText(6, 6));
		// undone, the table and its source go back up with the cells
		undo();
		pr.refresh();
		assertEquals("Sum of Amount", s.getFormattedText(0, 6));
		// After the undo, A is 10 + 3 = 13 again, with the source back where it was.
		assertEquals(13.0, s.getNumber(1, 6, false));
		assertEquals("", s.getFormattedText(4, 6));
		assertEquals("", s.getFormattedText(5, 6));
	}

	@Test
	void undoesAndRedoesAFieldMoveAGroupingAndACalculatedItem() throws Exception
	{
		Sheet s = m.sheetImpl();
		PivotRange pr = onEdt(() -> PivotRangeTest.table(s, REGIONS, null, "Region"));
		PivotField amount = pr.findField("Amount").getFieldAPI();
		onEdt(() -> { pr.getRowArea().getAPI().addField(amount); return null; });
		undo();
		// The undo takes the field move back, and East's total of 35 shows again in G2.
		assertEquals("35", s.getFormattedText(1, 6));
		redo();
		assertEquals("10", s.getFormattedText(1, 6));
		onEdt(() -> {
			PivotGrouping g = (PivotGrouping) amount.createFieldGroupDef();
			g.setIncrement(10);
			amount.applyFieldGroupDef(g);
			return null;
		});
		undo();
		assertEquals("10", s.getFormattedText(1, 6));
		redo();
		// Groups of width 10 start at the smallest amount, 4, so the first group shows "4-13".
		assertEquals("4-13", s.getFormattedText(1, 6));
		// Takes back the grouping and then the field move, before the calculated item is added.
		undo();
		undo();
		onEdt(() -> pr.findField("Region").getFieldAPI().addCalculatedItem("EW", "East+West"));
		undo();
		// Without EW, row 4 of column F holds the Grand Total that comes after East and West.
		assertEquals("Grand Total", s.getFormattedText(3, 5));
		redo();
		assertEquals("EW", s.getFormattedText(3, 5));
		// a value shown as a share of the total, and a hidden item, are taken back too
		onEdt(() -> {
			PivotDataField ds = (PivotDataField) amount.getSummary(0).getDataFieldSettings();
			ds.setCalculation(DataFieldSettings.ECalculationType.ePercentOfTotal);
			amount.getSummary(0).setDataFieldSettings(ds);
			pr.findField("Region").getFieldAPI().getItem("West").setVisibility(false);
			return null;
		});
		undo();
		assertEquals("West", s.getFormattedText(2, 5));
		undo();
		assertEquals("35", s.getFormattedText(1, 6));
		// a change that leaves what undo puts back as it was is no step: Ctrl+Z takes back the one before
		PivotField region = pr.findField("Region").getFieldAPI();
		// Sets the field settings to what they already are. This is not a step, so the next undo
		// takes back the calculated item.
		onEdt(() -> { region.setFieldSettings(region.getFieldSettings()); return null; });
		undo();
		assertEquals("Grand Total", s.getFormattedText(3, 5));
	}

	@Test
	void aStepOfATableMovedToAnotherSheetSinceIsNotUndone() throws Exception
	{
		Sheet s = m.sheetImpl();
		PivotRange pr = onEdt(() -> PivotRangeTest.table(s, REGIONS, null, "Region"));
		onEdt(() -> { pr.findField("Region").getFieldAPI().getItem("West").setVisibility(false); return null; });
		m.insertSheets(1, 1);
		// Reopens the table on the new second sheet at A1. After that, the earlier step that hid
		// West is expected to stay undone.
		PivotRange moved = onEdt(() -> PivotWorkbook.reopen(pr, m.getBook().getSheet(1), 0, 0));
		undo();
		// The old place on the first sheet stays empty, and the moved table still shows only East
		// and the Grand Total.
		assertEquals("", s.getFormattedText(1, 5));
		assertEquals("Grand Total", moved.getSheet().getFormattedText(2, 0));
	}
}
