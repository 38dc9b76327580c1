package app.graphics;

/**
 * The font part of a text style: face name, height in twips, bold and italic.
 */
public class TextStyle
{
	public String m_name;
	public int m_nHeight;
	public boolean m_bBold;
	public boolean m_bItalic;

	/** Text orientation of chart labels: automatic, or the given orientation type. */
	public boolean m_bOrientationAuto;
	public int m_nOrientationType;

	public void setOrientationAuto(boolean auto)
	{
		m_bOrientationAuto = auto;
	}

	public void setOrientationType(int type)
	{
		m_nOrientationType = type;
	}

	/** The spacing between the lines of a text box. */
	private int m_nInterLineSpacing;

	public int getInterLineSpacing()
	{
		return m_nInterLineSpacing;
	}

	public void setInterLineSpacing(int spacing)
	{
		m_nInterLineSpacing = spacing;
	}
}
