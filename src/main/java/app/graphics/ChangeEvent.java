package app.graphics;

/**
 * Tells palette listeners which entries changed, from the start to the end index inclusive.
 */
public class ChangeEvent
{
	private final int m_nStart;
	private final int m_nEnd;

	/**
	 * A single changed entry has start equal to end, as ColorPalette.setRGB sends it.
	 */
	public ChangeEvent(int nStart, int nEnd)
	{
		m_nStart = nStart;
		m_nEnd = nEnd;
	}

	public int getStartIndex()
	{
		return m_nStart;
	}

	public int getEndIndex()
	{
		return m_nEnd;
	}
}
