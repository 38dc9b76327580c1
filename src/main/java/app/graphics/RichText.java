package app.graphics;

import text.collation.TextBuffer;

/**
 * Text with runs of fonts, as shapes and text boxes hold it.
 */
public class RichText
{
	private final TextBuffer m_text = new TextBuffer();

	public TextBuffer getCharBuffer()
	{
		return m_text;
	}

	public String getText()
	{
		return new String(m_text.m_chars, 0, m_text.m_nLength);
	}

	public void setText(String text)
	{
		m_text.m_nLength = 0;
		for (int i = 0; i < text.length(); i++)
			m_text.append(text.charAt(i));
	}
}
