package app.swing;

import imaging.PixelData;

import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;

/**
 * Produces an AWT image of pixel data: palette indices on their palette, or RGB ints.
 */
public class SwingImageProducer extends MemoryImageSource
{
	public SwingImageProducer(PixelData data)
	{
		// The int pixels are the first source. When there are palette bytes, newPixels replaces
		// them with the bytes on an index colour model.
		super(data.m_nWidth, data.m_nHeight, colorModel(data), data.m_iImage, 0, data.m_nWidth);
		if (data.m_bImage != null)
			newPixels(data.m_bImage, colorModel(data), 0, data.m_nWidth);
	}

	private static ColorModel colorModel(PixelData data)
	{
		if (data.m_bImage == null)
			return ColorModel.getRGBdefault();
		// These are 8-bit indices. The palette size is m_reds.length, so greens and blues need at
		// least as many entries.
		return new IndexColorModel(8, data.m_reds.length, data.m_reds, data.m_greens, data.m_blues);
	}
}
