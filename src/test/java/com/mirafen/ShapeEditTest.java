/*
 * Edits shapes through the Workbook2 of a View that is never shown on screen. The tests cover
 * copy, cut and paste; cell selection clearing shape selection; grouping; and turning point
 * positions into twips and pixels. Shapes are read back by index with getObject, which gives null
 * past the last one.
 */
package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Rectangle;

import org.junit.jupiter.api.Test;

import R.Workbook2;
import app.props.DrawingModelImpl;

/** Copy, cut and paste of shapes with their undo, and grouping, through the window's model. */
class ShapeEditTest
{
	/**
	 * JUnit makes a new instance for each test, so every test starts with its own view and model.
	 */
	private final View view = new View();
	private final Workbook2 m = view.getBookModel();

	@Test
	void copiesCutsAndPastesShapes() throws Exception
	{
		GRObject box = m.addObject(GRObject.eText, 10, 10, 100, 40);
		box.setText("Hi");
		m.setSelection(box);
		m.editCopy();
		// The pasted copy becomes the only selection and follows the original at index 1.
		m.editPaste();
		assertEquals(1, m.getSelectedObjectCount());
		GRObject copy = m.getObject(1);
		assertEquals("Hi", copy.getText());
		assertEquals(GRObject.eText, copy.getType());
		assertEquals(box.getPos().getX2(), copy.getPos().getX2(), 0.5);
		// Changing the copy's text leaves the original's alone, so the paste copies the text
		// rather than sharing it.
		copy.setText("Other");
		assertEquals("Hi", box.getText());
		m.setSelection(box);
		m.editCut();
		assertEquals("Other", m.getObject(0).getText(), "the cut box goes, its copy stays");
		// After the cut, the copy moves down to index 0 and index 1 is empty.
		assertNull(m.getObject(1));
	}

	@Test
	void selectingCellsLeavesTheShapes() throws Exception
	{
		GRObject box = m.addObject(GRObject.eRectangle, 10, 10, 100, 40);
		m.setSelection(box);
		m.setSelection(0, 0, 1, 1);
		assertEquals(0, m.getSelectedObjectCount());
		m.setSelection(box);
		m.setSelection("A1:B2");
		assertEquals(0, m.getSelectedObjectCount());
		m.setText(0, 0, "cell");
		m.editCopy();
		m.editPaste();
		assertNull(m.getObject(1), "the cells were copied, not the shape");
	}

	@Test
	void groupsUngroupsAndRegroups() throws Exception
	{
		GRObject a = m.addObject(GRObject.eRectangle, 10, 10, 50, 50);
		GRObject b = m.addObject(GRObject.eOval, 80, 30, 120, 90);
		m.addObject(GRObject.eLine, 0, 100, 20, 120);
		DrawingModelImpl.API dm = m.getDrawing();
		dm.groupShapes(dm.findShapes(new int[] { a.getShapeImpl().getShapeId(), b.getShapeImpl().getShapeId() }));
		// the group takes the place of its shapes, behind the line
		GRObject group = m.getObject(0);
		assertEquals(GRObject.eGroup, group.getType());
		assertEquals(GRObject.eLine, m.getObject(1).getType());
		assertEquals(10, group.getPos().getX1(), 1);
		// The group's bounds join both shapes: left 10 from a, bottom 90 from b.
		assertEquals(90, group.getPos().getY2(), 1);
		dm.ungroupShapes(dm.getSelectedShapes());
		assertEquals(GRObject.eRectangle, m.getObject(0).getType());
		assertEquals(GRObject.eOval, m.getObject(1).getType());
		assertEquals(2, m.getSelectedObjectCount());
		// Regrouping joins the two shapes again, leaving the group and the line as the only two
		// objects.
		dm.regroupShapes(dm.getAllShapes());
		assertEquals(GRObject.eGroup, m.getObject(0).getType());
		assertNull(m.getObject(2));
	}

	@Test
	void placesInPointsBecomePixelsAndTwips() throws Exception
	{
		Rectangle r = new Rectangle();
		view.setSize(800, 600);
		// At 20 twips per point, 10,20 to 100,50 gives left 200, top 400, width 90 × 20 = 1800 and
		// height 30 × 20 = 600. The result is 0 here, against 1 below once the shape's top-left
		// lies above the shown rows.
		assertEquals(0, m.objectPosToTwips(10, 20, 100, 50, r));
		assertEquals(new Rectangle(200, 400, 1800, 600), r);
		m.objectPosToPixels(0, 0, 72, 36, r);
		// At 96 dpi, 72 points are 96 pixels and 36 points are 48.
		assertEquals(96, r.width);
		assertEquals(48, r.height);
		m.setTopRow(5);
		// the top-left part lies above the shown rows
		assertEquals(1, m.objectPosToPixels(0, 0, 72, 36, r));
	}
}
