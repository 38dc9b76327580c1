package app.graphics;

// started by H5
/**
 * A colour given by RGB and by palette index.
 */
public class ColorRef
{
	private int m_rgb;
	private int m_index;

	public ColorRef(int rgb, int index)
	{
		m_rgb = rgb;
		m_index = index;
	}

	public int getRGB()
	{
		return m_rgb;
	}
}
