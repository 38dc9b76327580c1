/*
 * Opens the window on an empty book and paints it twice, once before and once after text is set in
 * B2. The empty image has to hold more than one colour, which shows that the grid and headers are
 * drawn. More than 20 pixels have to differ between the two images, which shows that the text is
 * drawn.
 */
package com.mirafen;

import static com.mirafen.WindowTests.paint;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The start opens a window on an empty book; values set through its model show in it. Runs under
 * Xvfb.
 */
class SpreadsheetWindowTest
{
	@Test
	void startShowsTheGridAndTheValuesOfTheModel() throws Exception
	{
		View[] view = { WindowTests.start() };
		BufferedImage empty = paint(view[0]);
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				view[0].getBookModel().setText(1, 1, "WWWWWW");
			}
			catch (CellException e)
			{
				// Runnable cannot throw the checked CellException, so it is wrapped in an
				// unchecked one.
				throw new IllegalStateException(e);
			}
		});
		BufferedImage filled = paint(view[0]);
		int changed = 0, colours = 0;
		for (int y = 0; y < empty.getHeight(); y++)
			for (int x = 0; x < empty.getWidth(); x++)
			{
				changed += empty.getRGB(x, y) != filled.getRGB(x, y) ? 1 : 0;
				// Compares each pixel with the pixel at the left edge, halfway down. Any
				// difference means the image is more than one flat colour.
				colours |= empty.getRGB(x, y) != empty.getRGB(0, empty.getHeight() / 2) ? 1 : 0;
			}
		assertTrue(colours != 0, "the grid and headers are drawn");
		assertTrue(changed > 20, "the new text is drawn");
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(view[0]).dispose());
	}
}
