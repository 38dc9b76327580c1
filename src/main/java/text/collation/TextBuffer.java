package text.collation;

/**
 * A growing char buffer; m_chars holds the text up to m_nLength.
 */
public class TextBuffer
{
	public char[] m_chars = new char[16];
	public int m_nLength;

	public int length()
	{
		return m_nLength;
	}

	public TextBuffer append(char ch)
	{
		if (m_nLength == m_chars.length)
			m_chars = java.util.Arrays.copyOf(m_chars, m_nLength * 2);
		m_chars[m_nLength++] = ch;
		return this;
	}
}
