/*
 * Each test builds shapes and controls in a fresh book model taken from a new View, then reads
 * them back through GRObject and the model's object list. Objects are reached by name or by their
 * index in the drawing order, where a higher index is further in front, so sending back, bringing
 * forward and removing all show up as index shifts. Controls linked to a cell with eCellValue
 * write their state, or the number of the picked item, into that cell. Copies made by
 * GRObject.copy or by editCopy and editPaste at a cell are checked to carry fonts, fill, items,
 * series ranges and links.
 */
package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.props.AutoShapeType;

import R.CellAnchor;
import R.ChartObject;
import R.Workbook2;

/**
 * Shapes and form controls through the window's model: adding, reading back, z-order, removing,
 * and a check box that writes its state into its linked cell.
 */
class DrawingObjectTest
{
	/**
	 * JUnit makes a new instance for each test method, so every test starts from a new View's
	 * model with no objects in it.
	 */
	private final Workbook2 m = new View().getBookModel();

	@Test
	void addsShapesAndReadsTheirProperties() throws Exception
	{
		// The four numbers are two corners, and the rectangle's left and bottom read back within
		// one unit of 48 and 90.
		GRObject rect = m.addObject(GRObject.eRectangle, 48, 30, 144, 90);
		GRObject text = m.addObject(GRObject.eText, 10, 10, 100, 40);
		assertEquals(GRObject.eRectangle, rect.getType());
		GRObjectPos pos = rect.getPos();
		assertEquals(48, pos.getX1(), 1);
		assertEquals(90, pos.getY2(), 1);
		text.setText("Hello");
		// A plain rectangle has no text, so asking for it throws rather than returning null,
		// unlike the converted shape in the next test.
		assertThrows(CellException.class, () -> rect.getText());
		// a font set on part of the text leaves the whole text's bold undefined
		text.setFontBold(true);
		// With the whole text bold the answer is 1.
		assertEquals(1, text.getFontBold());
		// Clearing bold on the range 0 to 1 of "Hello" splits the text: that range reads 0, the
		// range 2 to 4 keeps 1, and the whole text reads -1.
		text.setFontBold(false, 0, 1);
		assertEquals(-1, text.getFontBold());
		assertEquals(0, text.getFontBold(0, 1));
		assertEquals(1, text.getFontBold(2, 4));
		rect.setName("Box");
		// After setName the model finds the same object by that name.
		assertSame(rect, m.getObject("Box"));
		// the text box is in front; sending it back puts the rectangle on top
		assertSame(text, m.getObject(1));
		text.getShape().sendToBack();
		assertSame(rect, m.getObject(1));
		// Removing the back object moves the rest down, so the text box goes from index 1 to 0,
		// and index 1 then answers null instead of throwing.
		m.removeObject(rect);
		assertSame(text, m.getObject(0));
		assertNull(m.getObject(1));
		// addObject refuses a type code it does not take with CellException.
		assertThrows(CellException.class, () -> m.addObject((short) 30, 0, 0, 1, 1));
	}

	@Test
	void shapeTurnedIntoATextBoxTakesText() throws Exception
	{
		GRObject box = m.addObject(GRObject.eRectangle, 10, 10, 100, 40);
		// Changing the auto shape type changes what getType reports, here to eText. The box then
		// answers null for its text where the plain rectangle threw, and it takes text.
		box.getShape().setAutoShapeType(new AutoShapeType((short) 3));
		assertEquals(GRObject.eText, box.getType());
		assertNull(box.getText());
		box.setText("Hello");
		assertEquals("Hello", box.getText());
	}

	@Test
	void selectedObjectComesToTheFront() throws Exception
	{
		GRObject a = m.addObject(GRObject.eOval, 0, 0, 50, 50);
		GRObject b = m.addObject(GRObject.eRectangle, 20, 20, 80, 80);
		// A selection made through the drawing is seen by the model's selected-object list, which
		// objectBringToFront acts on: a moves from index 0 to 1 and b drops to 0.
		m.getDrawing().setSelection(a.getShape());
		assertEquals(1, m.getSelectedObjectCount());
		assertSame(a, m.getSelectedObject(0));
		m.objectBringToFront();
		assertSame(a, m.getObject(1));
		assertSame(b, m.getObject(0));
	}

	@Test
	void checkBoxWritesItsLinkedCell() throws Exception
	{
		GRObject box = m.addObject(GRObject.eCheckBox, 10, 10, 90, 25);
		box.setText("Done");
		// The box is linked to row 2, column 1. Value 1 writes logical TRUE there and value 0
		// writes FALSE.
		box.setCell(GRObject.eCellValue, 2, 1);
		box.setValue(1);
		assertTrue(m.isLogical(2, 1));
		box.setValue(0);
		assertEquals(false, m.isLogical(2, 1));
	}

	@Test
	void dropDownWritesThePickedItemsNumber() throws Exception
	{
		GRObject list = m.addObject(GRObject.eDropDown, 10, 10, 90, 25);
		list.addItem("a");
		list.addItem("b");
		list.addItem("c");
		list.setCell(GRObject.eCellValue, 4, 0);
		// The selection number is one-based, so 3 picks "c" and the linked cell at row 4, column 0
		// gets the number 3.
		list.setSelection(3);
		assertEquals(3, m.getNumber(4, 0));
		// Deleting "a" moves the other items up, so "c" becomes item 2 and the selection follows
		// it.
		list.deleteItem(0);
		assertEquals("b", list.getItem(0));
		assertEquals(2, list.getSelection());
	}

	@Test
	void copiesAShapeOntoAnotherOfItsSheet() throws Exception
	{
		// The chart added first takes index 0, so the two rectangles sit at 1 and 2.
		m.addObject(GRObject.eChart, 200, 200, 300, 300);
		GRObject a = m.addObject(GRObject.eRectangle, 10, 10, 50, 50);
		a.setPatternFG(0x00C000);
		GRObject b = m.addObject(GRObject.eRectangle, 100, 100, 180, 150);
		// b.copy(a) pulls a's fill colour into b.
		b.copy(a);
		assertEquals(0x00C000, b.getPatternFG());
		// the copy takes the source's place too, and stays in its drawing
		assertEquals(50, b.getPos().getY2(), 1);
		assertSame(b, m.getObject(2));
	}

	@Test
	void copiedTextBoxKeepsItsFonts() throws Exception
	{
		GRObject text = m.addObject(GRObject.eText, 10, 10, 100, 40);
		text.setText("RED blue");
		text.setFontColor(0xFF0000, 0, 3);
		text.setFontBold(true, 0, 3);
		text.setFontSize(300, 0, 3);
		GRObject copy = m.addObject(GRObject.eText, 10, 50, 100, 80);
		// Two copy paths are checked. GRObject.copy writes onto an existing text box, and editCopy
		// of the selected box followed by editPaste at cell (20,0) adds a third object at index 2.
		copy.copy(text);
		m.setSelection(text);
		m.editCopy();
		m.setSelection(20, 0, 20, 0);
		m.editPaste();
		// The loop checks both copies for the colour, bold and size set on the first characters.
		for (GRObject o : new GRObject[] { copy, m.getObject(2) })
		{
			assertEquals(0xFF0000, o.getFontColor(0, 3));
			assertEquals(1, o.getFontBold(0, 3));
			assertEquals(300, o.getFontSize(0, 3));
		}
	}

	@Test
	void copiesAndPastesAChartAndItsSeriesFollowTheirData() throws Exception
	{
		// ChartWindowTest.chart builds a chart over A1:C4. Pasting its copy at row 20 adds the
		// copy at index 1, and the copy's second series still reads column C, rows 2 to 4.
		ChartObject chart = ChartWindowTest.chart(m, "A1:C4");
		m.setSelection(chart.m_cd.getGRObject());
		m.editCopy();
		m.setSelection(20, 0, 20, 0);
		m.editPaste();
		ChartObject copy = (ChartObject) m.getObject(1).getShapeImpl();
		assertEquals("=Sheet1!$C$2:$C$4", copy.getSeriesYValueFormula(1));
		// moved to a chart sheet, the chart's series still follow rows put in above their data
		m.setChartLocation(chart, 0, true, "Chart1");
		m.setSheet(1);
		m.insertRange(0, 0, 1, 0, (short) 4);
		assertEquals(40, copy.getChart().getSeriesAPI(1).getValues()[0]);
		m.setSheet(0);
		assertEquals("=Sheet1!$C$4:$C$6", ((ChartObject) m.getObject(0).getShapeImpl()).getSeriesYValueFormula(1));
	}

	@Test
	void copiedControlsKeepTheirItemsAndLinkedCell() throws Exception
	{
		// Objects take indexes 0 to 2 here, so the list pasted at row 20 becomes index 3.
		GRObject list = m.addObject(GRObject.eListBox, 10, 10, 90, 60);
		list.addItem("a");
		list.addItem("b");
		list.setCell(GRObject.eCellValue, 4, 0);
		list.setSelection(2);
		GRObject box = m.addObject(GRObject.eCheckBox, 10, 70, 90, 85);
		box.setCell(GRObject.eCellValue, 3, 0);
		GRObject boxCopy = m.addObject(GRObject.eCheckBox, 10, 90, 90, 105);
		// boxCopy.copy(box) takes box's link to row 3, which reads 5 once two rows are inserted.
		boxCopy.copy(box);
		m.setSelection(list);
		m.editCopy();
		m.setSelection(20, 0, 20, 0);
		m.editPaste();
		GRObject copy = m.getObject(3);
		assertEquals(GRObject.eListBox, copy.getType());
		assertEquals("b", copy.getItem(1));
		assertEquals(2, copy.getSelection());
		// the copy's linked cell follows rows put in above it, as the original's does
		m.insertRange(0, 0, 1, 0, (short) 4);
		assertEquals(6, copy.getCellRow());
		assertEquals(6, list.getCellRow());
		assertEquals(5, boxCopy.getCellRow());
	}

	@Test
	void shapesFollowInsertedAndDeletedRowsAndColumns() throws Exception
	{
		GRObject rect = m.addObject(GRObject.eRectangle, 150, 60, 250, 120);
		// The anchor object a is read again after each change, so its row and column fields are
		// updated in place as the sheet changes.
		CellAnchor a = (CellAnchor) rect.getShapeImpl().getClientAnchorReadOnly();
		int row1 = a.getRow1(), row2 = a.getRow2(), col1 = a.getCol1(), col2 = a.getCol2();
		GRObjectPos pos = rect.getPos();
		// Rows 0 to 1 are inserted, which is two rows, so both anchor rows go down by two. The
		// shape's height stays within half a unit.
		m.insertRange(0, 0, 1, 0, (short) 4);
		assertEquals(row1 + 2, a.getRow1());
		assertEquals(row2 + 2, a.getRow2());
		assertEquals(pos.getY2() - pos.getY1(), rect.getPos().getY2() - rect.getPos().getY1(), 0.5);
		// Deleting column 0 moves both anchor columns left by one.
		m.deleteRange(0, 0, 0, 0, (short) 3);
		assertEquals(col1 - 1, a.getCol1());
		assertEquals(col2 - 1, a.getCol2());
		// rows deleted through the shape's top take its top to where they were
		m.deleteRange(row1 + 2, 0, row1 + 2, 0, (short) 4);
		assertEquals(row1 + 2, a.getRow1());
		// m_nR1 reads 0 once the top row is deleted, the top keeps its index, and the bottom row
		// moves up by one.
		assertEquals(0, a.m_nR1);
		assertEquals(row2 + 1, a.getRow2());
	}
}
