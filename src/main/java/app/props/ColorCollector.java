package app.props;

import app.graphics.BoundsTarget;
import app.graphics.ColorPalette;
import app.graphics.DrawContext;

import palette.ColorTable;

import text.collation.CollationSpec;

import java.awt.image.BufferedImage;

/**
 * A draw context that draws nothing of worth (on a one-pixel image) but counts the colors that
 * the drawing sets for its pens, fills and text, palette indices looked up in the palette given.
 */
public class ColorCollector extends DrawContext
{
	private final ColorTable m_colors = new ColorTable(null, true, false, true);
	/**
	 * A default palette until setCountColors supplies the drawing's own.
	 */
	private ColorPalette m_palette = new ColorPalette();
	private boolean m_bTextLayout = true;

	public ColorCollector(CollationSpec group)
	{
		// A one-pixel image is enough, since only the colors set while drawing matter.
		super(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics(), null);
	}

	/** Off, text is not laid out; only its color counts. */
	public void setDoTextLayout(boolean b)
	{
		m_bTextLayout = b;
	}

	/** The palette that the drawing's color indices are looked up in. */
	public void setCountColors(ColorPalette palette)
	{
		m_palette = palette;
	}

	/** The colors counted, sorted by value. */
	public ColorTable getColors()
	{
		return m_colors;
	}

	private void count(int rgb)
	{
		// Forces full alpha, so one RGB counts once whatever alpha bits came in; for example
		// 0x00ff0000 counts as 0xffff0000.
		m_colors.add(0xff000000 | rgb);
	}

	@Override
	public void setPen(int color)
	{
		count(m_palette.getRGB(color));
	}

	@Override
	public void setFill(int color)
	{
		count(m_palette.getRGB(color));
	}

	@Override
	public void setTextColor(int color)
	{
		count(m_palette.getRGB(color));
	}

	@Override
	public void setTextRGB(int rgb)
	{
		// Already RGB, so there is no palette lookup.
		count(rgb);
	}

	@Override
	public void setFill(byte pattern, int color, int background)
	{
		count(m_palette.getRGB(color));
		// Pattern 1 is solid, which shows no background, so its background is not counted.
		if (pattern != 1)
			count(m_palette.getRGB(background));
	}

	@Override
	public void fillWithColor(int x, int y, int width, int height, int color)
	{
		count(m_palette.getRGB(color));
	}

	@Override
	public void setPen(int pattern, int width, int color)
	{
		count(m_palette.getRGB(color));
	}

	@Override
	public void drawText(String text, BoundsTarget bounds, long flags)
	{
		// With layout off, the text color still counts through setTextColor and setTextRGB.
		if (m_bTextLayout)
			super.drawText(text, bounds, flags);
	}
}
