package text.collation;

import java.util.Arrays;

/**
 * A growing char buffer; m_chars holds the text up to m_nLength.
 */
public class TextBuffer
{
	/**
	 * Public fields: only the first m_nLength chars of m_chars are text; chars past that are
	 * leftovers.
	 */
	public char[] m_chars;
	public int m_nLength;

	public TextBuffer()
	{
		this(16);
	}

	public TextBuffer(int capacity)
	{
		// A zero or negative capacity still gives a one-char array instead of failing.
		m_chars = new char[Math.max(capacity, 1)];
	}

	public TextBuffer(String s)
	{
		this(s.length() + 16);
		append(s);
	}

	/** A copy of the text of src. */
	public TextBuffer(TextBuffer src)
	{
		// The copy is trimmed to the used length (at least 1), so src's leftover chars are not
		// carried over.
		m_chars = Arrays.copyOf(src.m_chars, Math.max(src.m_nLength, 1));
		m_nLength = src.m_nLength;
	}

	public int length()
	{
		return m_nLength;
	}

	public int getLength()
	{
		return m_nLength;
	}

	public char charAt(int i)
	{
		return m_chars[i];
	}

	private void ensure(int n)
	{
		if (n > m_chars.length)
			m_chars = Arrays.copyOf(m_chars, Math.max(n, m_chars.length * 2));
	}

	public TextBuffer append(char ch)
	{
		ensure(m_nLength + 1);
		m_chars[m_nLength++] = ch;
		return this;
	}

	public TextBuffer append(String s)
	{
		ensure(m_nLength + s.length());
		s.getChars(0, s.length(), m_chars, m_nLength);
		m_nLength += s.length();
		return this;
	}

	public TextBuffer append(int n)
	{
		return append(Integer.toString(n));
	}

	/** Appends value in upper-case hex, padded with zeros to at least digits digits. */
	public TextBuffer appendHex(int value, int digits)
	{
		// A negative value gives its full two's-complement digits, e.g. -1 gives FFFFFFFF. Value
		// 10 with 4 digits gives 000A; longer hex is never cut.
		String hex = Integer.toHexString(value).toUpperCase();
		for (int i = hex.length(); i < digits; i++)
			append('0');
		return append(hex);
	}

	/** Appends TRUE or FALSE. */
	public TextBuffer append(boolean b, CollationSpec group)
	{
		return append(b ? "TRUE" : "FALSE");
	}

	public TextBuffer insert(char ch, int pos)
	{
		ensure(m_nLength + 1);
		// pos must lie in 0..m_nLength; the chars from pos move right by one.
		System.arraycopy(m_chars, pos, m_chars, pos + 1, m_nLength - pos);
		m_chars[pos] = ch;
		m_nLength++;
		return this;
	}

	public void init(String s)
	{
		m_nLength = 0;
		append(s);
	}

	/** Takes the text of src. */
	public void init(TextBuffer src)
	{
		m_nLength = 0;
		ensure(src.m_nLength);
		System.arraycopy(src.m_chars, 0, m_chars, 0, src.m_nLength);
		m_nLength = src.m_nLength;
	}

	/** Removes count chars from pos on. */
	public void delete(int pos, int count)
	{
		// pos + count must not pass m_nLength; the tail moves left over the removed chars.
		System.arraycopy(m_chars, pos + count, m_chars, pos, m_nLength - pos - count);
		m_nLength -= count;
	}

	public void clear()
	{
		m_nLength = 0;
	}

	public char[] toCharArray()
	{
		// Returns a copy, so changing the result does not touch the buffer.
		return Arrays.copyOf(m_chars, m_nLength);
	}

	@Override
	public String toString()
	{
		return new String(m_chars, 0, m_nLength);
	}

	/** Appends a sheet name of a 3-D reference; inside quotes (quoted) an apostrophe is doubled. */
	public TextBuffer concat3dPart(WeightTable table, TextBuffer name, boolean quoted)
	{
		return concat3dPart(table, name.toString(), quoted);
	}

	public TextBuffer concat3dPart(WeightTable table, String name, boolean quoted)
	{
		for (int i = 0; i < name.length(); i++)
		{
			char ch = name.charAt(i);
			// Inside quotes an apostrophe is written twice: it's becomes it''s.
			if (quoted && ch == '\'')
				append(ch);
			append(ch);
		}
		return this;
	}
}
