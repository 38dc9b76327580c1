package app.swing;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;

/**
 * Image filters of the Swing host.
 */
public class ImageFilters
{
	/**
	 * The image with every pixel of the background color made transparent; null stays null.
	 */
	public static Image createFilteredImage(Image image, final Color background)
	{
		if (image == null || background == null)
		{
			// A null background also returns the image unchanged.
			return image;
		}
		// Alpha is dropped to match on RGB only; a match returns rgb with alpha 0, which is
		// transparent.
		final int rgb = background.getRGB() & 0xFFFFFF;
		RGBImageFilter filter = new RGBImageFilter()
		{
			public int filterRGB(int x, int y, int argb)
			{
				return ((argb & 0xFFFFFF) == rgb) ? rgb : argb;
			}
		};
		return Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(image.getSource(), filter));
	}
}
