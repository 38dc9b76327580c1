/*
 * Adds a text box holding "Hi", then double-clicks it with the robot. The test expects an edit
 * area holding the box's text to show under the click. The test sets the area's text to "Bye", and
 * a single click away from the box then stores "Bye" in the box and removes the area. Every read
 * and change runs on the event thread through onEdt.
 */
package com.mirafen;

import static com.mirafen.WindowTests.onEdt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import R.Workbook2;

/** A double click on a text box puts a text area with its text over it; a click elsewhere stores what was typed. */
class TextboxEditWindowTest
{
	@Test
	void doubleClickEditsTextBoxInPlace() throws Exception
	{
		View view = WindowTests.start();
		Workbook2 m = view.getBookModel();
		GRObject box = onEdt(() -> {
			GRObject b = m.addObject(GRObject.eText, 60, 60, 240, 180);
			b.setText("Hi");
			return b;
		});
		Point on = onEdt(() -> view.getLocationOnScreen());
		Robot robot = new Robot();
		// Two clicks at an offset from the view's top-left corner on screen, at the point the test
		// takes to fall on the box.
		WindowTests.click(robot, new Point(on.x + 250, on.y + 185), 2);
		JTextComponent area = onEdt(() -> (JTextComponent) m.getSSView().getClientView().getEditTextboxArea());
		assertEquals("Hi", onEdt(() -> area.getText()));
		// Turns the click's screen point into the coordinates of the area's parent, so that the
		// check shows the area covers the point that was clicked.
		assertTrue(onEdt(() -> ((Component) area).isShowing() && area.getBounds().contains(250 - area.getParent().getLocationOnScreen().x + on.x, 185 - area.getParent().getLocationOnScreen().y + on.y)));
		onEdt(() -> {
			area.setText("Bye");
			return null;
		});
		// A click far from the box ends the edit, and that stores the area's text in the box.
		WindowTests.click(robot, new Point(on.x + 400, on.y + 320), 1);
		assertEquals("Bye", onEdt(() -> box.getText()));
		assertEquals(null, onEdt(() -> area.getParent()));
		// Moves the pointer out of the window so that no hover is left over for the next test.
		robot.mouseMove(0, 0);
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(view).dispose());
	}
}
