package app.swing;

import java.awt.Color;

/**
 * A color with alpha kept in the adapter's cache, keyed by its four channels; a key-only
 * instance is reused for look-ups.
 */
public class CachedColor extends Color
{
	private int m_nKey;

	public CachedColor()
	{
		// A key-only instance: transparent black with key 0 until makeKey sets one.
		super(0, 0, 0, 0);
	}

	public CachedColor(int red, int green, int blue, int alpha)
	{
		super(red, green, blue, alpha);
		makeKey(red, green, blue, alpha);
	}

	public void makeKey(int red, int green, int blue, int alpha)
	{
		// Packs ARGB as getRGB does for channels 0 to 255: 255,0,0,255 gives 0xFFFF0000.
		m_nKey = (alpha << 24) | (red << 16) | (green << 8) | blue;
	}

	/**
	 * Gives this color's key to the other instance.
	 */
	public void makeKey(CachedColor other)
	{
		// Copies this key into other, so other finds this color.
		other.m_nKey = m_nKey;
	}

	@Override
	public boolean equals(Object o)
	{
		// Only the key counts here and in hashCode, so a key-only instance finds a cached color.
		return o instanceof CachedColor && ((CachedColor)o).m_nKey == m_nKey;
	}

	@Override
	public int hashCode()
	{
		return m_nKey;
	}
}
