package text.collation;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

/**
 * Converts text between Unicode and the bytes of a code page.
 */
public class TextConverter
{
	private final Charset m_charset;

	public TextConverter(Charset charset)
	{
		m_charset = charset;
	}

	// Writes the chars from..to of src into dst and returns the number of bytes written.
	public int fromUnicode(byte[] dst, TextBuffer src, int from, int to)
	{
		// A new encoder each call, since an encoder holds state and is not safe to share between
		// threads. Unmappable or malformed chars become replacement bytes instead of failing.
		CharsetEncoder enc = m_charset.newEncoder().onUnmappableCharacter(CodingErrorAction.REPLACE)
				.onMalformedInput(CodingErrorAction.REPLACE);
		ByteBuffer out = ByteBuffer.wrap(dst);
		// If dst fills up, encoding stops at the overflow without throwing, and the returned count
		// covers only the bytes that fit.
		enc.encode(CharBuffer.wrap(src.m_chars, from, to - from), out, true);
		return out.position();
	}

	// The text of the len bytes at offset of src.
	public String toUnicode(byte[] src, int offset, int len)
	{
		// Bytes not valid in the charset decode to the replacement char rather than throwing.
		return new String(src, offset, len, m_charset);
	}
}
