package app.graphics;

/**
 * A colour given by RGB and by palette index. A colour made from an index alone has no RGB yet
 * (isIndexOnly); PaletteBase.toPaletteIndex fills in the missing half.
 */
public class ColorRef
{
	private int m_rgb;
	private int m_index;
	private boolean m_bIndexOnly;

	public ColorRef(int rgb, int index)
	{
		m_rgb = rgb;
		m_index = index;
	}

	/** The colour with this palette index. */
	public ColorRef(int index)
	{
		m_index = index;
		// -1 marks the RGB as unknown; getRGB() returns it unmasked.
		m_rgb = -1;
		m_bIndexOnly = true;
	}

	public ColorRef(ColorRef src)
	{
		m_rgb = src.m_rgb;
		m_index = src.m_index;
		m_bIndexOnly = src.m_bIndexOnly;
	}

	/** The RGB (0xRRGGBB), -1 for a colour with an index only. */
	public int getRGB()
	{
		return m_bIndexOnly ? m_rgb : m_rgb & 0xFFFFFF;
	}

	/** The RGB shown: its own, or that of its palette index when it has only an index. */
	public int getRGB(ColorPalette palette)
	{
		return m_bIndexOnly ? palette.getRGB(m_index) : m_rgb & 0xFFFFFF;
	}

	public void setRGB(int rgb)
	{
		m_rgb = rgb;
		m_bIndexOnly = false;
	}

	public byte getIndex()
	{
		// Only the low byte is returned, so index 200 comes back as -56.
		return (byte) m_index;
	}

	public void setIndex(int index)
	{
		m_index = index;
	}

	public boolean isIndexOnly()
	{
		return m_bIndexOnly;
	}

	@Override
	public boolean equals(Object o)
	{
		// Compares the RGB and the index; the index-only flag is not compared.
		return o instanceof ColorRef && ((ColorRef) o).m_rgb == m_rgb && ((ColorRef) o).m_index == m_index;
	}

	@Override
	public int hashCode()
	{
		return m_rgb * 31 + m_index;
	}
}
