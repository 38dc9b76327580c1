package text.collation;

/**
 * The text of a formatted value, with the state of the "General" number part it holds.
 */
public class FormatBuffer extends TextBuffer
{
	public double m_nGeneralValue;
	public boolean m_bIsGeneral;
	public int m_nGeneralPrecision;
	public int m_nGeneralStart;
	public int m_nGeneralEnd;
	/** The colour (0xRRGGBB) that the number format gives the text, -1 for none. */
	public int m_nColor = -1;

	// Rewrites the digits 0-9 from offset on as the digits that start at zero.
	public void convertDigits(int offset, char zero)
	{
		// Only ASCII digits from offset to the end change: '7' becomes zero + 7.
		for (int i = offset; i < m_nLength; i++)
			if (m_chars[i] >= '0' && m_chars[i] <= '9')
				m_chars[i] = (char) (zero + m_chars[i] - '0');
	}
}
