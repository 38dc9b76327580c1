package com.mirafen;

import static com.mirafen.WindowTests.onEdt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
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
			GRObject rect = m.addObject(GRObject.eRectangle, 60, 20, 160, 80);
			rect.setPatternFG(0x00C000);
			GRObject box = m.addObject(GRObject.eCheckBox, 60, 100, 160, 118);
			box.setCell(GRObject.eCellValue, 0, 0);
			view.repaint();
			return new GRObject[] { rect, box };
		});
		BufferedImage img = WindowTests.paint(view);
		int green = 0;
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				green += (img.getRGB(x, y) & 0xFFFFFF) == 0x00C000 ? 1 : 0;
		assertTrue(green > 2000, "the rectangle's fill: " + green);
		click(robot, view, o[0]);
		assertEquals(1, (int) onEdt(() -> view.getSheetView().getSelection().getDrawingSelection().getSelectionCount()));
		Point header = onEdt(() -> {
			SheetPainter painter = new SheetPainter(view.getSheetView());
			for (int y = view.getHeight() - 1; ; y--)
				if (painter.hit(8, y, new int[2]) == SheetPainter.HIT_ROW_HEADER)
					return new Point(view.getLocationOnScreen().x + 8, view.getLocationOnScreen().y + y - 4);
		});
		robot.mouseMove(header.x, header.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();
		assertEquals(0, (int) onEdt(() -> view.getSheetView().getSelection().getDrawingSelection().getSelectionCount()),
			"a row selected by its header takes the place of the shape");
		click(robot, view, o[1]);
		assertTrue(onEdt(() -> view.getBookModel().isLogical(0, 0)));
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(view).dispose());
	}

	/** Presses the mouse on the middle of the shape, found through the painter's hit test. */
	private static void click(Robot robot, View view, GRObject object) throws Exception
	{
		Point p = onEdt(() -> {
			SheetPainter painter = new SheetPainter(view.getSheetView());
			Point on = view.getLocationOnScreen();
			for (int y = 0; y < view.getHeight(); y += 2)
				for (int x = 0; x < view.getWidth(); x += 2)
					if (painter.hitShape(x, y) == object.getShapeImpl() && painter.hitShape(x + 12, y + 8) == object.getShapeImpl())
						return new Point(on.x + x + 6, on.y + y + 6);
			throw new AssertionError("shape not shown");
		});
		robot.mouseMove(p.x, p.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();
		Thread.sleep(100);
	}
}
