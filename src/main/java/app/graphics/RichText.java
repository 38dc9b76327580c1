package app.graphics;

import text.collation.CopyContext;
import text.collation.TextBuffer;

/**
 * Text with runs of fonts, as shapes and text boxes hold it.
 */
public class RichText
{
	private final TextBuffer m_text = new TextBuffer();
	private boolean m_bWordWrap;
	private boolean m_bCharacterWrap;
	private boolean m_bTopLineAdjustment;
	/** 0 by context, 1 left to right, 2 right to left. */
	private int m_nReadingOrder;
	private TextStyle m_style = new TextStyle();
	private final TextRuns m_runs = new TextRuns();
	/** The font of the text outside the runs. */
	private CellFont m_font;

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
	public void setWordWrap(boolean b)
	{
		m_bWordWrap = b;
	}

	public void setCharacterWrap(boolean b)
	{
		m_bCharacterWrap = b;
	}

	public void setTopLineAdjustment(boolean b)
	{
		m_bTopLineAdjustment = b;
	}

	public TextStyle getStyle()
	{
		return m_style;
	}

	public int getReadingOrder()
	{
		return m_nReadingOrder;
	}

	public void setReadingOrder(int order)
	{
		m_nReadingOrder = order;
	}

	public TextRuns getRuns()
	{
		return m_runs;
	}

	public void setFont(CellFont font)
	{
		m_font = font;
	}

	/** Takes the text, its runs, font, wrapping, reading order and line spacing of src. */
	public void copy(RichText src, CopyContext context)
	{
		setText(src.getText());
		m_runs.copy(src.m_runs);
		m_font = src.m_font;
		m_bWordWrap = src.m_bWordWrap;
		m_bCharacterWrap = src.m_bCharacterWrap;
		m_bTopLineAdjustment = src.m_bTopLineAdjustment;
		m_nReadingOrder = src.m_nReadingOrder;
		m_style.setInterLineSpacing(src.m_style.getInterLineSpacing());
	}
}
