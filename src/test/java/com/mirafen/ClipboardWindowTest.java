package com.mirafen;

import static com.mirafen.WindowTests.key;
import static com.mirafen.WindowTests.onEdt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Robot;
import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * In the start's window a person copies a cell with Ctrl+C, pastes it with Ctrl+V and takes the
 * paste back with Ctrl+Z (java.awt.Robot under Xvfb).
 */
class ClipboardWindowTest
{
	private View m_view;

	@Test
	void copiesPastesAndUndoesWithTheKeys() throws Exception
	{
		m_view = WindowTests.start();
		Robot robot = new Robot();
		// A 15 ms pause after each robot event lets the window take the keys one by one.
		robot.setAutoDelay(15);
		onEdt(() -> {
			m_view.getBookModel().setText(0, 0, "copied");
			m_view.getBookModel().setSelection(0, 0, 0, 0);
			// The view needs the focus, or the key strokes go elsewhere.
			m_view.requestFocusInWindow();
			return null;
		});
		// Waits until the focus has moved before the first key is pressed.
		robot.waitForIdle();
		key(robot, KeyEvent.VK_CONTROL, KeyEvent.VK_C);
		onEdt(() -> {
			m_view.getBookModel().setSelection(2, 1, 2, 1);
			return null;
		});
		key(robot, KeyEvent.VK_CONTROL, KeyEvent.VK_V);
		// The paste lands in the new selection, row 2, column 1.
		assertEquals("copied", onEdt(() -> m_view.getBookModel().getEntry(2, 1)));
		key(robot, KeyEvent.VK_CONTROL, KeyEvent.VK_Z);
		// Undo takes back only the paste, leaving the target empty again.
		assertEquals("", onEdt(() -> m_view.getBookModel().getEntry(2, 1)));
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(m_view).dispose());
	}
}
