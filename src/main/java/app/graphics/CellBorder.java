package app.graphics;

/**
 * The four edges of a cell: a style (0 none to 13, as the file formats number them) and a colour
 * for each.
 */
public class CellBorder
{
	public static final byte eNone = 0;

	public byte m_nLeftStyle, m_nRightStyle, m_nTopStyle, m_nBottomStyle;
	public ColorRef m_nLeftColor = new ColorRef(0), m_nRightColor = new ColorRef(0), m_nTopColor = new ColorRef(0),
			m_nBottomColor = new ColorRef(0);

	/** Whether the style is drawn wider than one half-point (medium, thick, double and the medium dashes). */
	public static boolean isWide(int style)
	{
		// Only these six codes count as wide; every other value, out-of-range ones included, is
		// drawn thin.
		return style == 2 || style == 5 || style == 6 || style == 8 || style == 10 || style == 12;
	}

	/**
	 * Sets the edges from a file's styles and palette indexes (left, top, right, bottom). The
	 * diagonal's style, colour and directions are taken but not kept: cells here have no diagonal.
	 */
	public void set(int left, int top, int right, int bottom, int diagonal, int leftColor, int topColor,
			int rightColor, int bottomColor, int diagonalColor, boolean diagonalUp, boolean diagonalDown)
	{
		// The casts keep the low byte, which holds every style from 0 to 13 unchanged.
		m_nLeftStyle = (byte) left;
		m_nTopStyle = (byte) top;
		m_nRightStyle = (byte) right;
		m_nBottomStyle = (byte) bottom;
		// Index-only ColorRefs: the RGB is taken from the palette when the border is drawn.
		m_nLeftColor = new ColorRef(leftColor);
		m_nTopColor = new ColorRef(topColor);
		m_nRightColor = new ColorRef(rightColor);
		m_nBottomColor = new ColorRef(bottomColor);
	}

	public void copy(CellBorder src)
	{
		m_nLeftStyle = src.m_nLeftStyle;
		m_nRightStyle = src.m_nRightStyle;
		m_nTopStyle = src.m_nTopStyle;
		m_nBottomStyle = src.m_nBottomStyle;
		// New ColorRefs, so later changes to src's colours do not reach this border.
		m_nLeftColor = new ColorRef(src.m_nLeftColor);
		m_nRightColor = new ColorRef(src.m_nRightColor);
		m_nTopColor = new ColorRef(src.m_nTopColor);
		m_nBottomColor = new ColorRef(src.m_nBottomColor);
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof CellBorder))
			return false;
		CellBorder b = (CellBorder) o;
		return m_nLeftStyle == b.m_nLeftStyle && m_nRightStyle == b.m_nRightStyle && m_nTopStyle == b.m_nTopStyle
				&& m_nBottomStyle == b.m_nBottomStyle && m_nLeftColor.equals(b.m_nLeftColor)
				&& m_nRightColor.equals(b.m_nRightColor) && m_nTopColor.equals(b.m_nTopColor)
				&& m_nBottomColor.equals(b.m_nBottomColor);
	}

	@Override
	public int hashCode()
	{
		// Only the styles are hashed; borders equal under equals have equal styles, so they still
		// hash alike.
		return ((m_nLeftStyle * 31 + m_nRightStyle) * 31 + m_nTopStyle) * 31 + m_nBottomStyle;
	}
}
