package app.graphics;

/**
 * The font of a cell or of a run of text: face, size, style and color.
 */
public class CellFont
{
	public String m_name;
	public int m_nHeight;
	public int m_iCharSet;
}
