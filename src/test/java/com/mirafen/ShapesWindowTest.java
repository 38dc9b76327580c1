/*
 * Adds a filled rectangle and a check box linked to A1 to the open window, then checks that the
 * rectangle's colour shows in the painted image. A press on the rectangle selects it, a click on a
 * row header clears that shape selection, and a press on the box sets A1 to true. The model calls
 * run on the event thread through onEdt, and the robot's mouse events go through the window.
 */
package com.mirafen;

import static com.mirafen.WindowTests.onEdt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import R.SheetPainter;
import R.Workbook2;

/**
 * In the start's window, shapes paint over the grid; a press on a rectangle selects it and a press
 * on a check box ticks it, which writes its linked cell. Runs under Xvfb.
 */
class ShapesWindowTest
{
	@Test
	void shapesPaintAndTakeTheMouse() throws Exception
	{
		View view = WindowTests.start();
		Robot robot = new Robot();
		GRObject[] o = onEdt(() -> {
			Workbook2 m = view.getBookModel();
			// Each shape is given by two corners, and the check box sits below the rectangle.
			GRObject rect = m.addObject(GRObject.eRectangle, 60, 20, 160, 80);
			rect.setPatternFG(0x00C000);
			GRObject box = m.addObject(GRObject.eCheckBox, 60, 100, 160, 118);
			box.setCell(GRObject.eCellValue, 0, 0);
			view.repaint();
			return new GRObject[] { rect, box };
		});
		// Checks a pixel threshold rather than an exact count, so the assertion does not rest on
		// the rectangle's exact size on screen.
		BufferedImage img = WindowTests.paint(view);
		int green = WindowTests.count(img, 0x00C000);
		assertTrue(green > 2000, "the rectangle's fill: " + green);
		Rectangle r = ControlsWindowTest.bounds(view, o[0]), b = ControlsWindowTest.bounds(view, o[1]);
		// The press is 8 pixels in from the rectangle's left edge at half its height, which is
		// inside the shape.
		ControlsWindowTest.press(robot, view, new Point(r.x + 8, r.y + r.height / 2));
		assertEquals(1, (int) onEdt(() -> view.getSheetView().getSelection().getDrawingSelection().getSelectionCount()));
		WindowTests.click(robot, WindowTests.at(view, SheetPainter.HIT_ROW_HEADER, 10, 0), 1);
		assertEquals(0, (int) onEdt(() -> view.getSheetView().getSelection().getDrawingSelection().getSelectionCount()),
			"a row selected by its header takes the place of the shape");
		ControlsWindowTest.press(robot, view, new Point(b.x + 8, b.y + b.height / 2));
		assertTrue(onEdt(() -> view.getBookModel().isLogical(0, 0)));
		// Disposes the window so that the next test starts with a new one.
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(view).dispose());
	}
}
