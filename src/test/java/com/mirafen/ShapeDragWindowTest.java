package com.mirafen;

import static com.mirafen.WindowTests.key;
import static com.mirafen.WindowTests.onEdt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Point;
import java.awt.Robot;
import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import R.Workbook2;

/**
 * In the start's window, a drawing mode draws a rectangle with the mouse; dragging it moves it and
 * dragging its lower right handle sizes it (at 96 dpi a pixel is 0.75 point); Ctrl+Z and Ctrl+Y undo and
 * redo each. Runs under Xvfb.
 */
class ShapeDragWindowTest
{
	@Test
	void drawsMovesAndSizesAShape() throws Exception
	{
		View view = WindowTests.start();
		Workbook2 m = view.getBookModel();
		onEdt(() -> {
			// Mode 2 draws a rectangle, and one drag returns the mode to 0.
			m.setMode((short) 2);
			return null;
		});
		Point on = onEdt(() -> view.getLocationOnScreen());
		Robot robot = new Robot();
		int x = on.x + 150, y = on.y + 100;
		WindowTests.drag(robot, new Point(x, y), new Point(x + 120, y + 60));
		GRObject rect = onEdt(() -> m.getObject(0));
		assertEquals(GRObject.eRectangle, rect.getType());
		assertEquals(0, (int) onEdt(() -> (int) m.getMode()));
		double x1 = rect.getPos().getX1(), y1 = rect.getPos().getY1();
		// 120 × 60 pixels make 90 × 45 points. The 1.5 point slack allows two pixels.
		assertEquals(90, rect.getPos().getX2() - x1, 1.5);
		assertEquals(45, rect.getPos().getY2() - y1, 1.5);
		// Pressed inside the shape and moved 40 × 20 pixels, which is 30 × 15 points.
		WindowTests.drag(robot, new Point(x + 60, y + 30), new Point(x + 100, y + 50));
		assertEquals(x1 + 30, rect.getPos().getX1(), 1.5);
		assertEquals(y1 + 15, rect.getPos().getY1(), 1.5);
		assertEquals(90, rect.getPos().getX2() - rect.getPos().getX1(), 1.5);
		// After the move the lower right corner is at x + 160, y + 80. Dragging it 40 right and 20
		// up gives 120 × 30 points, and the left side stays put.
		WindowTests.drag(robot, new Point(x + 160, y + 80), new Point(x + 200, y + 60));
		assertEquals(x1 + 30, rect.getPos().getX1(), 1.5);
		assertEquals(120, rect.getPos().getX2() - rect.getPos().getX1(), 1.5);
		assertEquals(30, rect.getPos().getY2() - rect.getPos().getY1(), 1.5);
		// Ctrl+Z undoes the size, then the move; Ctrl+Y moves it again
		key(robot, KeyEvent.VK_CONTROL, KeyEvent.VK_Z);
		assertEquals(x1 + 30, rect.getPos().getX1(), 1.5);
		assertEquals(90, rect.getPos().getX2() - rect.getPos().getX1(), 1.5);
		key(robot, KeyEvent.VK_CONTROL, KeyEvent.VK_Z);
		assertEquals(x1, rect.getPos().getX1(), 1.5);
		assertEquals(y1, rect.getPos().getY1(), 1.5);
		key(robot, KeyEvent.VK_CONTROL, KeyEvent.VK_Y);
		assertEquals(x1 + 30, rect.getPos().getX1(), 1.5);
		// the pointer leaves the place where the next tests' windows open
		robot.mouseMove(0, 0);
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(view).dispose());
	}
}
