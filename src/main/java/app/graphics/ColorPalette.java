package app.graphics;

import java.util.ArrayList;

import image.color.ArgbPixel;
import image.color.ColorTransform;

/**
 * The colors of a book, by index: 0-7 window/system and basic colors, 8-63 the book's own 56
 * colors (the file format's default palette to start with), 64 and up more basic colors and the
 * host's system colors. Colors are 0xRRGGBB. Listeners hear of every change.
 */
public class ColorPalette
{
	/**
	 * In order, the colours of indexes 8 to 63.
	 */
	private static final int[] s_defaultBookColors = {
		0x000000, 0xFFFFFF, 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0xFF00FF, 0x00FFFF,
		0x800000, 0x008000, 0x000080, 0x808000, 0x800080, 0x008080, 0xC0C0C0, 0x808080,
		0x9999FF, 0x993366, 0xFFFFCC, 0xCCFFFF, 0x660066, 0xFF8080, 0x0066CC, 0xCCCCFF,
		0x000080, 0xFF00FF, 0xFFFF00, 0x00FFFF, 0x800080, 0x800000, 0x008080, 0x0000FF,
		0x00CCFF, 0xCCFFFF, 0xCCFFCC, 0xFFFF99, 0x99CCFF, 0xFF99CC, 0xCC99FF, 0xFFCC99,
		0x3366FF, 0x33CCCC, 0x99CC00, 0xFFCC00, 0xFF9900, 0xFF6600, 0x666699, 0x969696,
		0x003366, 0x339966, 0x003300, 0x333300, 0x993300, 0x993366, 0x333399, 0x333333 };

	/**
	 * 86 entries, all 0 (black) until set.
	 */
	private final int[] m_colors = new int[getNumColors()];
	private final ArrayList<ViewSurface> m_listeners = new ArrayList<ViewSurface>();

	public ColorPalette()
	{
		// Fills 8-63. Of the fixed entries, 0, 2-4, 67 and 71-85 stay black.
		System.arraycopy(s_defaultBookColors, 0, m_colors, 8, s_defaultBookColors.length);
		m_colors[1] = m_colors[5] = 0xFFFFFF;
		m_colors[6] = 0xFF0000;
		m_colors[7] = 0x00FF00;
		m_colors[64] = 0x0000FF;
		m_colors[65] = 0x808080;
		m_colors[66] = 0xC0C0C0;
		m_colors[68] = 0xFFFF00;
		m_colors[69] = 0x00FFFF;
		m_colors[70] = 0xFF00FF;
	}

	/** Whether the colour is one of the default colours of a book. */
	public static boolean isPaletteColor(int rgb)
	{
		// The high byte of rgb is ignored, so an alpha byte does not stop a match.
		for (int c : s_defaultBookColors)
			if (c == (rgb & 0xFFFFFF))
				return true;
		return false;
	}

	public static int getNumColors()
	{
		return 86;
	}

	public static int RGB(int red, int green, int blue)
	{
		// Each channel is masked to 8 bits, so a red of 256 gives 0.
		return ((red & 0xff) << 16) | ((green & 0xff) << 8) | (blue & 0xff);
	}

	public int getRValue(int rgb)
	{
		return (rgb >> 16) & 0xff;
	}

	public int getGValue(int rgb)
	{
		return (rgb >> 8) & 0xff;
	}

	public int getBValue(int rgb)
	{
		return rgb & 0xff;
	}

	public int getRGB(int index)
	{
		return m_colors[index];
	}

	/** The RGB of a colour: its own, or its index's when it has only an index (a theme colour tinted). */
	public int getRGB(ColorRef color)
	{
		return color.getRGB(this);
	}

	/**
	 * The colour lightened (tint above 0) or darkened (below 0) by the tint, -1 to 1, through the
	 * luminance transforms: its luminance L (0 to 1) becomes L * (1 + tint) or L * (1 - tint) + tint.
	 */
	public static int tint(int rgb, double tint)
	{
		if (tint == 0)
			return rgb;
		ArgbPixel p = ArgbPixel.fromRGB(rgb);
		// Modulation by 1 - |tint| comes first, then, only when lightening, an offset by tint. For
		// example, tint 0.5 on L 0.4 gives 0.2, then 0.7.
		ColorTransform.LUMINANCE_MODULATION.transform(p, 1 - Math.abs(tint));
		if (tint > 0)
			ColorTransform.LUMINANCE_OFFSET.transform(p, tint);
		return p.getRGB();
	}

	/** The index of the palette's own colours (8 on) nearest rgb. */
	public int asPaletteIndex(int rgb)
	{
		return asPaletteIndex(rgb, 8);
	}

	/** The index from first on whose colour is nearest rgb (an exact match first). */
	public int asPaletteIndex(int rgb, int first)
	{
		rgb &= 0xFFFFFF;
		int best = first;
		long bestDist = Long.MAX_VALUE;
		// Only indexes below 64 are searched. With first at 64 or above the loop does not run and
		// first is returned.
		for (int i = first; i < 64; i++)
		{
			int c = m_colors[i];
			long dr = getRValue(c) - getRValue(rgb), dg = getGValue(c) - getGValue(rgb), db = getBValue(c) - getBValue(rgb);
			long dist = dr * dr + dg * dg + db * db;
			// Strict <, so on a tie the lowest index wins, and an exact match (distance 0) is
			// never replaced.
			if (dist < bestDist)
			{
				bestDist = dist;
				best = i;
			}
		}
		return best;
	}

	/** How light the colour of the index is, 0 (black) to 255 (white), weighing the channels as the eye does. */
	public int getRelativeIntensityFromIndex(int index)
	{
		// Only the low 8 bits of the index are used.
		int c = m_colors[index & 0xFF];
		// Weights of 30, 59 and 11 out of 100: white gives 255, pure red 76.
		return (getRValue(c) * 30 + getGValue(c) * 59 + getBValue(c) * 11) / 100;
	}

	public void setRGB(int index, int red, int green, int blue)
	{
		setRGB(index, RGB(red, green, blue));
	}

	public void setRGB(int index, int rgb)
	{
		rgb &= 0xFFFFFF;
		// No event is sent when the colour is unchanged.
		if (m_colors[index] != rgb)
		{
			m_colors[index] = rgb;
			ChangeEvent event = new ChangeEvent(index, index);
			// Iterates over a copy, so a listener may add or remove listeners while it is told.
			for (ViewSurface listener : new ArrayList<ViewSurface>(m_listeners))
			{
				listener.modified(event);
			}
		}
	}

	public void addPaletteListener(ViewSurface listener)
	{
		m_listeners.add(listener);
	}

	public void removePaletteListener(ViewSurface listener)
	{
		m_listeners.remove(listener);
	}
}
