package com.mirafen;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JViewport;

import R.SheetPainter;
import incell.InCellTextArea;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Starts the program as a person does and hands the window tests its view; runs their steps on
 * the event thread.
 */
final class WindowTests
{
	private WindowTests()
	{
	}

	/**
	 * Polls every 50 ms for up to about 5 s for a showing JFrame whose first content component is
	 * a View, and returns null if none appears.
	 */
	static View start(String... args) throws Exception
	{
		Spreadsheet.main(args);
		View[] view = new View[1];
		for (int i = 0; i < 100 && view[0] == null; i++)
		{
			Thread.sleep(50);
			SwingUtilities.invokeAndWait(() -> {
				for (Frame f : Frame.getFrames())
					if (f.isShowing() && f instanceof JFrame && ((JFrame)f).getContentPane().getComponentCount() > 0
						&& ((JFrame)f).getContentPane().getComponent(0) instanceof View)
						view[0] = (View)((JFrame)f).getContentPane().getComponent(0);
			});
		}
		return view[0];
	}

	/**
	 * Runs call on the event thread and waits for it; a checked exception comes back wrapped in
	 * IllegalStateException inside invokeAndWait's own wrapper.
	 */
	@SuppressWarnings("unchecked")
	static <T> T onEdt(Callable<T> call) throws Exception
	{
		Object[] out = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				out[0] = call.call();
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
		});
		return (T)out[0];
	}

	/** Presses the keys in order and lets them go in reverse, as a person types a shortcut. */
	static void key(Robot robot, int... codes)
	{
		for (int c : codes)
			robot.keyPress(c);
		// Released in reverse, so modifier keys stay down until the last key is up.
		for (int i = codes.length; --i >= 0; )
			robot.keyRelease(codes[i]);
		robot.waitForIdle();
	}

	/** Clicks the left button clicks times at the screen point p and gives the window time to take it in. */
	static void click(Robot robot, Point p, int clicks) throws Exception
	{
		robot.mouseMove(p.x, p.y);
		for (int i = 0; i < clicks; i++)
		{
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		}
		robot.waitForIdle();
		// waitForIdle alone can return before the view acts on the clicks.
		Thread.sleep(100);
	}

	/** Presses the left button at from, moves to to in ten steps and lets it go, as a person drags. */
	static void drag(Robot robot, Point from, Point to) throws Exception
	{
		robot.mouseMove(from.x, from.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		// Moving in steps sends intermediate drag events; integer division makes the tenth step
		// land exactly on to.
		for (int i = 1; i <= 10; i++)
		{
			robot.mouseMove(from.x + (to.x - from.x) * i / 10, from.y + (to.y - from.y) * i / 10);
			robot.waitForIdle();
		}
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();
		Thread.sleep(100);
	}

	/** Waits for the message box that shows, and closes it. */
	static JDialog closeMessageBox() throws Exception
	{
		JDialog box = null;
		// Waits for up to about 5 s; if several dialogs are showing, the last one listed wins.
		for (int i = 0; i < 100 && box == null; i++)
		{
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					box = (JDialog)w;
		}
		assertTrue(box != null, "a message box shows");
		JDialog shown = box;
		// Disposed on the event thread and returned so the caller can still inspect its contents.
		SwingUtilities.invokeAndWait(shown::dispose);
		return shown;
	}

	/**
	 * Paints off screen at the view's size on the event thread; a view with zero width or height
	 * makes the image constructor throw.
	 */
	static BufferedImage paint(Component view) throws Exception
	{
		BufferedImage img = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> {
			Graphics2D g = img.createGraphics();
			view.paint(g);
			g.dispose();
		});
		return img;
	}

	static int count(BufferedImage img, int rgb)
	{
		int n = 0;
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				n += (img.getRGB(x, y) & 0xFFFFFF) == rgb ? 1 : 0;
		return n;
	}

	/** The pixels of the colour on the screen where the view is shown, once the window has settled. */
	static int count(Robot robot, Component view, int rgb) throws Exception
	{
		robot.waitForIdle();
		// A fixed pause after idle lets repaints reach the screen before the capture.
		Thread.sleep(300);
		return count(robot.createScreenCapture(new Rectangle(view.getLocationOnScreen(), view.getSize())), rgb);
	}

	/** The items panel of the drop-down list open in a window, null while none is. */
	static Component openList() throws Exception
	{
		return onEdt(() -> {
			for (Window w : Window.getWindows())
			{
				Component list = w.isShowing() ? listIn(w) : null;
				if (list != null)
					return list;
			}
			return null;
		});
	}

	/**
	 * Depth first, returning the view of the first showing viewport found.
	 */
	private static Component listIn(Container c)
	{
		for (Component k : c.getComponents())
		{
			Component list = k instanceof JViewport && k.isShowing() ? ((JViewport)k).getView()
				: k instanceof Container ? listIn((Container)k) : null;
			if (list != null)
				return list;
		}
		return null;
	}

	/** The in-cell edit area over the view while a cell is edited in place, else null. */
	static Component inCellArea(View view) throws Exception
	{
		return onEdt(() -> {
			for (Component c : view.getComponents())
				if (c instanceof InCellTextArea)
					return c;
			return null;
		});
	}

	/**
	 * The screen point inside what the view's painter hits as the kind at (row, col): a column
	 * header by its col, a row header by its row, a sheet tab by col; null where none is shown.
	 */
	static Point at(View view, int kind, int row, int col) throws Exception
	{
		return onEdt(() -> {
			SheetPainter painter = new SheetPainter(view.getSheetView());
			int[] rc = new int[2];
			for (int y = 0; y < view.getHeight(); y++)
				for (int x = 0; x < view.getWidth(); x++)
					if (painter.hit(x, y, rc) == kind && (kind == SheetPainter.HIT_ROW_HEADER || rc[1] == col)
						&& (kind == SheetPainter.HIT_COL_HEADER || kind == SheetPainter.HIT_TAB || rc[0] == row))
					{
						Point p = view.getLocationOnScreen();
						// Edges are only a pixel or two wide, so the point stays 1 pixel inside;
						// other targets go 4 pixels in from the first pixel hit.
						int d = kind == SheetPainter.HIT_COL_EDGE || kind == SheetPainter.HIT_ROW_EDGE ? 1 : 4;
						return new Point(p.x + x + d, p.y + y + d);
					}
			return null;
		});
	}
}
