package app.graphics;

import text.collation.TextBuffer;

/**
 * What a cell edit holds while it moves between the edit bar and the in-cell area: the text,
 * its font and runs, alignment (horizontal code 1 left, 2 center, 3 right) and word wrap.
 */
public class EditorState
{
	private final TextBuffer m_text = new TextBuffer();
	private CellFont m_font;
	private RichTextRuns m_runs = new RichTextRuns();
	/**
	 * Starts left-aligned (1), with the vertical code at 0 and wrap off.
	 */
	private int m_hAlign = 1;
	private int m_vAlign;
	private boolean m_bWrap;

	public void setText(String text)
	{
		// The same buffer is refilled, so a reference from getCharBuffer stays current across
		// setText.
		m_text.init(text);
	}

	public String getText()
	{
		return m_text.toString();
	}

	public TextBuffer getCharBuffer()
	{
		return m_text;
	}

	public void setFont(CellFont font)
	{
		// Kept as given, not copied, so later changes to the font show here.
		m_font = font;
	}

	public CellFont getFont()
	{
		return m_font;
	}

	public void setRuns(RichTextRuns runs)
	{
		m_runs = runs;
	}

	public RichTextRuns getRuns()
	{
		return m_runs;
	}

	public void setHorizontalAlignment(int align)
	{
		m_hAlign = align;
	}

	public int getHorizontalAlignment()
	{
		return m_hAlign;
	}

	public void setVerticalAlignment(int align)
	{
		m_vAlign = align;
	}

	public void setWordWrap(boolean wrap)
	{
		m_bWrap = wrap;
	}
}
