package app.graphics;

/**
 * How a shape's area is painted: hollow (no fill), solid, or a pattern of a foreground and a
 * background colour.
 */
public class Brush
{
	/**
	 * A kind outside 0 to 2 answers false to all three questions.
	 */
	public static final int eHollow = 0, eSolid = 1, ePattern = 2;
	private final int m_eKind;

	public Brush(int kind)
	{
		m_eKind = kind;
	}

	public boolean isHollow()
	{
		return m_eKind == eHollow;
	}

	public boolean isSolid()
	{
		return m_eKind == eSolid;
	}

	public boolean isPattern()
	{
		return m_eKind == ePattern;
	}
}
