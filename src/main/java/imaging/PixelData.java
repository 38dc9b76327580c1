package imaging;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import javax.imageio.ImageIO;

/**
 * The pixels of an image for the encoders: either palette indices (one byte a pixel, with the
 * palette's red, green and blue parts) or ARGB ints, row by row from the top.
 */
public class PixelData
{
	/** m_nColorType: 1 for palette indices, 2 for ARGB ints. */
	public final int m_nWidth, m_nHeight, m_nColorType;
	/** Bits an index needs (1, 2, 4 or 8); 24 for ints. */
	public final int m_nBits;
	public final byte[] m_bImage;
	public final int[] m_iImage;
	public final byte[] m_reds, m_greens, m_blues;
	/** The transparent palette index or ARGB color; null when nothing is transparent. */
	public final Integer m_transparent;

	public PixelData(int width, int height, int bits, byte[] reds, byte[] greens, byte[] blues, Integer transparent,
		byte[] indices)
	{
		m_nWidth = width;
		m_nHeight = height;
		m_nColorType = 1;
		m_nBits = bits;
		m_reds = reds;
		m_greens = greens;
		m_blues = blues;
		m_transparent = transparent;
		m_bImage = indices;
		m_iImage = null;
	}

	/** ARGB pixels whose background color shows transparent. */
	public PixelData(int width, int height, int background, int[] pixels)
	{
		// The background is made opaque so that it compares with pixels made opaque in toImage.
		this(width, height, Integer.valueOf(background | 0xff000000), pixels);
	}

	/** ARGB pixels; bAlpha keeps the alpha of each pixel. */
	public PixelData(int width, int height, boolean bAlpha, int[] pixels)
	{
		this(width, height, (Integer)null, pixels);
	}

	private PixelData(int width, int height, Integer transparent, int[] pixels)
	{
		m_nWidth = width;
		m_nHeight = height;
		m_nColorType = 2;
		m_nBits = 24;
		m_reds = m_greens = m_blues = null;
		m_transparent = transparent;
		m_bImage = null;
		m_iImage = pixels;
	}

	/** The pixels as an image: indexed on the palette, or ARGB when a color is transparent. */
	public BufferedImage toImage()
	{
		BufferedImage img;
		if (m_bImage != null)
		{
			IndexColorModel cm = m_transparent != null
				? new IndexColorModel(8, m_reds.length, m_reds, m_greens, m_blues, m_transparent)
				: new IndexColorModel(8, m_reds.length, m_reds, m_greens, m_blues);
			img = new BufferedImage(m_nWidth, m_nHeight, BufferedImage.TYPE_BYTE_INDEXED, cm);
			// One index byte a pixel, m_nWidth * m_nHeight bytes, row by row.
			img.getRaster().setDataElements(0, 0, m_nWidth, m_nHeight, m_bImage);
		}
		else
		{
			img = new BufferedImage(m_nWidth, m_nHeight, m_transparent != null
				? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
			int[] px = m_iImage;
			if (m_transparent != null)
			{
				// The pixels are copied, so the caller's array keeps its values.
				px = px.clone();
				for (int i = 0; i < px.length; i++)
					px[i] = (px[i] | 0xff000000) == m_transparent ? 0 : px[i] | 0xff000000;
			}
			// Scan width m_nWidth: rows follow each other with no gap.
			img.setRGB(0, 0, m_nWidth, m_nHeight, px, 0, m_nWidth);
		}
		return img;
	}

	/** The image in the format of an ImageIO writer ("png", "gif"). */
	byte[] write(String format)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			// ImageIO.write returns false when no writer for the format takes the image. This is
			// thrown as an IOException.
			if (!ImageIO.write(toImage(), format, out))
				throw new IOException("no " + format + " writer");
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}
