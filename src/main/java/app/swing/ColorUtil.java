package app.swing;

import java.awt.Color;

/**
 * Color helpers for the Swing host.
 */
public class ColorUtil
{
	/**
	 * True for a dark color (luma below the middle), such as the window color of an inverted
	 * scheme, where the drawing colors must be filtered to stay readable.
	 */
	public static boolean needsFiltered(Color color)
	{
		// Luma scaled by 1000: white gives 255000, so below 128000 is the darker half.
		return color.getRed() * 299 + color.getGreen() * 587 + color.getBlue() * 114 < 128000;
	}
}
