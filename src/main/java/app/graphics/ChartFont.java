package app.graphics;

/**
 * The font of a chart text: a book font that may carry a basis (FontBasis), the chart size at
 * which its height was chosen, so that the height follows the chart's size.
 */
public class ChartFont extends CellFont
{
	private FontBasis m_basis;

	public ChartFont(Object group)
	{
		super(group);
	}

	public void copy(ChartFont font)
	{
		super.copy(font);
		// The basis is copied, not shared; a null basis stays null.
		m_basis = font.m_basis == null ? null : new FontBasis(font.m_basis);
	}

	public boolean isFontBasis()
	{
		return m_basis != null;
	}

	public FontBasis getFontBasis()
	{
		return m_basis;
	}

	/** Gives the font a basis not yet tied to a chart size, at its current height. */
	public void initFontBasis()
	{
		m_basis = new FontBasis();
		// Width and height stay 0, so isSizeBasisEstablished is false until a size is set.
		m_basis.m_sFontHeight = (short) m_nHeight;
	}

	public void clearFontBasis()
	{
		m_basis = null;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!super.equals(o))
			return false;
		// A plain CellFont with equal font fields matches only when this font has no basis.
		FontBasis b = o instanceof ChartFont ? ((ChartFont) o).m_basis : null;
		return m_basis == null ? b == null : m_basis.equals(b);
	}

	@Override
	public int hashCode()
	{
		return super.hashCode();
	}
}
