package app.graphics;

/**
 * The font of a cell or of a run of text: face, size (twips), style and color. FontImpl reads and
 * writes the defined properties of a format into it.
 */
public class CellFont
{
	public String m_name = "Arial";
	/**
	 * 200 twips is 10 points.
	 */
	public int m_nHeight = 200;
	public int m_iCharSet;
	public boolean m_bBold;
	public boolean m_bItalic;
	public boolean m_bUnderline;
	public boolean m_bStrikeout;
	public boolean m_bOutline;
	public boolean m_bShadow;
	public boolean m_bSuperscript;
	public boolean m_bSubscript;
	/**
	 * RGB 0 with index 0, not index-only, so its RGB is known without a palette.
	 */
	private ColorRef m_color = new ColorRef(0, 0);
	/** Whether the book's text uses the font, so that it is kept when the fonts are written. */
	private boolean m_bUsed;

	public CellFont()
	{
	}

	/**
	 * group is not used.
	 */
	public CellFont(Object group)
	{
	}

	public CellFont(CellFont font)
	{
		copy(font);
	}

	/**
	 * m_bUsed is not copied, so a copy starts out unused.
	 */
	public void copy(CellFont font)
	{
		m_name = font.m_name;
		m_nHeight = font.m_nHeight;
		m_iCharSet = font.m_iCharSet;
		m_bBold = font.m_bBold;
		m_bItalic = font.m_bItalic;
		m_bUnderline = font.m_bUnderline;
		m_bStrikeout = font.m_bStrikeout;
		m_bOutline = font.m_bOutline;
		m_bShadow = font.m_bShadow;
		m_bSuperscript = font.m_bSuperscript;
		m_bSubscript = font.m_bSubscript;
		// A new ColorRef, so the two fonts do not share one colour.
		m_color = new ColorRef(font.m_color);
	}

	/** The platform's sans serif font in height twips. */
	public static CellFont getLocalSansSerif(Object group, int height, boolean bBold, boolean bItalic)
	{
		CellFont font = new CellFont(group);
		font.m_name = java.awt.Font.SANS_SERIF;
		font.m_nHeight = height;
		font.m_bBold = bBold;
		font.m_bItalic = bItalic;
		return font;
	}

	/**
	 * Sets every attribute at once: height in twips, the styles, the pitch and family (which the
	 * AWT font does not use), the face and the character set.
	 */
	public void setFont(int height, boolean bBold, boolean bItalic, boolean bUnderline, boolean bStrikeout,
			boolean bOutline, boolean bShadow, int pitchAndFamily, String name, int charSet)
	{
		m_nHeight = height;
		m_bBold = bBold;
		m_bItalic = bItalic;
		m_bUnderline = bUnderline;
		m_bStrikeout = bStrikeout;
		m_bOutline = bOutline;
		m_bShadow = bShadow;
		m_name = name;
		m_iCharSet = charSet;
	}

	/** As a font record gives it: underline type (0 none), palette index of the colour. */
	public void setFont(int height, boolean bBold, boolean bItalic, int underline, boolean bStrikeout,
			boolean bOutline, boolean bShadow, int colorIndex, String name, int charSet)
	{
		// Any underline type other than 0 becomes a plain underline. The pitch and family are
		// passed as 0. The colour is replaced by an index-only one.
		setFont(height, bBold, bItalic, underline != 0, bStrikeout, bOutline, bShadow, 0, name, charSet);
		m_color = new ColorRef(colorIndex);
	}

	public void setBold(boolean bBold)
	{
		m_bBold = bBold;
	}

	public int getCharSet()
	{
		return m_iCharSet;
	}

	/** 0 when font is the same font as this one, 1 when they differ. */
	public int compare(CellFont font)
	{
		// Not an ordering: the result is only ever 0 or 1, never negative.
		return equals(font) ? 0 : 1;
	}

	public void setItalic(boolean bItalic)
	{
		m_bItalic = bItalic;
	}

	public void setUsed()
	{
		m_bUsed = true;
	}

	public void setFontName(String name)
	{
		m_name = name;
	}

	/** The height in twips. */
	public void setSize(short height)
	{
		m_nHeight = height;
	}

	public ColorRef getColor()
	{
		return m_color;
	}

	public void setColor(ColorRef color)
	{
		// Copied, so later changes to the caller's ColorRef do not reach the font.
		m_color = new ColorRef(color);
	}

	public String getName()
	{
		return m_name;
	}

	public int getHeight()
	{
		return m_nHeight;
	}

	public boolean getBold()
	{
		return m_bBold;
	}

	public boolean getItalic()
	{
		return m_bItalic;
	}

	public boolean getUnderline()
	{
		return m_bUnderline;
	}

	public boolean getStrikeout()
	{
		return m_bStrikeout;
	}

	/** The AWT font, at zoom percent of its size on a screen of 96 pixels an inch. */
	public java.awt.Font toAwtFont(int zoom)
	{
		int style = (m_bBold ? java.awt.Font.BOLD : 0) | (m_bItalic ? java.awt.Font.ITALIC : 0);
		// Twips to points (/20), points to pixels at 96 an inch (*96/72), then the zoom. For
		// example, 200 twips at 100 is 10 pt, 13.33 px, rounded to 13; the size is never below 1.
		return new java.awt.Font(m_name, style, Math.max(1, Math.round(m_nHeight / 20f * 96 / 72 * zoom / 100)));
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof CellFont))
			return false;
		CellFont f = (CellFont) o;
		// Superscript, subscript and the used flag are not compared.
		return m_name.equals(f.m_name) && m_nHeight == f.m_nHeight && m_iCharSet == f.m_iCharSet && m_bBold == f.m_bBold
				&& m_bItalic == f.m_bItalic && m_bUnderline == f.m_bUnderline && m_bStrikeout == f.m_bStrikeout
				&& m_bOutline == f.m_bOutline && m_bShadow == f.m_bShadow && m_color.equals(f.m_color);
	}

	@Override
	public int hashCode()
	{
		// Name and height only; fonts equal under equals share both.
		return m_name.hashCode() * 31 + m_nHeight;
	}
}
