package app.graphics;

/**
 * The chart size (width and height, in twips) at which a font height (twips) was chosen, and
 * what the size is measured on: 0 the chart, 1 the plot. A basis without a size yet is not
 * established.
 */
public class FontBasis
{
	public short m_sWidth;
	public short m_sHeight;
	public short m_sFontHeight;
	public short m_sScale;

	public FontBasis()
	{
	}

	public FontBasis(FontBasis src)
	{
		m_sWidth = src.m_sWidth;
		m_sHeight = src.m_sHeight;
		m_sFontHeight = src.m_sFontHeight;
		m_sScale = src.m_sScale;
	}

	public boolean isSizeBasisEstablished()
	{
		// A zero or negative dimension leaves the basis not established, as after
		// ChartFont.initFontBasis.
		return m_sWidth > 0 && m_sHeight > 0;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof FontBasis))
			return false;
		FontBasis b = (FontBasis) o;
		return b.m_sWidth == m_sWidth && b.m_sHeight == m_sHeight && b.m_sFontHeight == m_sFontHeight && b.m_sScale == m_sScale;
	}

	@Override
	public int hashCode()
	{
		// m_sScale is left out; bases equal under equals still hash alike.
		return (m_sWidth * 31 + m_sHeight) * 31 + m_sFontHeight;
	}
}
