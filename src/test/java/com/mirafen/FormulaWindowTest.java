/*
 * Starts the window, puts 41 in A1 through the model, clicks B1 and types =A1+1 key by key, then
 * checks on the event thread that B1 keeps the typed entry and shows 42; disposing the window in
 * finally closes it even when a check fails.
 */
package com.mirafen;

import static com.mirafen.WindowTests.onEdt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Robot;
import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import R.SheetPainter;

/**
 * A person types a formula into a cell of the start's window (java.awt.Robot under Xvfb) and the
 * cell shows its computed value.
 */
class FormulaWindowTest
{
	private View m_view;

	@Test
	void typedFormulaShowsItsValue() throws Exception
	{
		m_view = WindowTests.start();
		try
		{
			onEdt(() -> { m_view.getBookModel().setNumber(0, 0, 41); return null; });
			Robot robot = new Robot();
			robot.setAutoDelay(15);
			WindowTests.click(robot, WindowTests.at(m_view, SheetPainter.HIT_CELL, 0, 1), 1);
			// Each inner array is pressed as one chord, so shift with A and shift with equals give
			// the capital A and the plus of the expected entry.
			int[][] keys = { { KeyEvent.VK_EQUALS }, { KeyEvent.VK_SHIFT, KeyEvent.VK_A }, { KeyEvent.VK_1 },
				{ KeyEvent.VK_SHIFT, KeyEvent.VK_EQUALS }, { KeyEvent.VK_1 }, { KeyEvent.VK_ENTER } };
			for (int[] k : keys)
				WindowTests.key(robot, k);
			assertEquals("=A1+1", onEdt(() -> m_view.getSheetView().getSheet().getEntry(0, 1)));
			assertEquals("42", onEdt(() -> m_view.getSheetView().getSheet().getFormattedText(0, 1)));
		}
		finally
		{
			SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(m_view).dispose());
		}
	}
}
