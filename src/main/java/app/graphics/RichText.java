package app.graphics;

import text.collation.CopyContext;
import text.collation.TextBuffer;

/**
 * Text with runs of fonts, as shapes, text boxes and the strings of a file hold it.
 */
public class RichText extends TextBuffer
{
	/** The font runs of text read from a file, null when it has one font. */
	public RichTextRuns m_textRuns;
	private boolean m_bWordWrap;
	private boolean m_bCharacterWrap;
	private boolean m_bTopLineAdjustment;
	/** 0 by context, 1 left to right, 2 right to left. */
	private int m_nReadingOrder;
	private TextStyle m_style = new TextStyle();
	private final TextRuns m_runs = new TextRuns();
	/** The font of the text outside the runs. */
	private CellFont m_font;
	private CellAlign.EHorizontal m_eHorizontal;
	private CellAlign.EVertical m_eVertical;

	public RichText()
	{
	}

	/** The text of buf with the font runs runs. */
	public RichText(TextBuffer buf, RichTextRuns runs)
	{
		// The text comes from buf; the runs are kept as given, not copied.
		super(buf);
		m_textRuns = runs;
	}

	/** The font runs of text, null when it is plain text. */
	public static RichTextRuns getTextRuns(TextBuffer text)
	{
		return text instanceof RichText ? ((RichText) text).m_textRuns : null;
	}

	public RichTextRuns getTextRuns()
	{
		return m_textRuns;
	}

	public TextBuffer getCharBuffer()
	{
		return this;
	}

	public String getText()
	{
		return toString();
	}

	public void setText(String text)
	{
		init(text);
	}

	/**
	 * Sets text with its font runs: fonts[i] from position starts[i] on. No fonts means one
	 * font (no runs).
	 */
	public void setText(String text, CellFont[] fonts, int[] starts)
	{
		init(text);
		m_runs.clear();
		m_textRuns = null;
		// No fonts leaves m_textRuns null, the sign of one font; starts must hold at least as many
		// entries as fonts.
		if (fonts.length == 0)
			return;
		m_textRuns = new RichTextRuns();
		for (int i = 0; i < fonts.length; i++)
		{
			m_textRuns.addFont(fonts[i], starts[i]);
			m_runs.add(fonts[i]);
		}
	}

	public void setHorizontalAlignment(CellAlign.EHorizontal align)
	{
		m_eHorizontal = align;
	}

	/** The horizontal alignment set on the text, or null. */
	public CellAlign.EHorizontal getHorizontalAlignment()
	{
		return m_eHorizontal;
	}

	/** The vertical alignment set on the text, or null. */
	public CellAlign.EVertical getVerticalAlignment()
	{
		return m_eVertical;
	}

	public void setVerticalAlignment(CellAlign.EVertical align)
	{
		m_eVertical = align;
	}

	/** The orientation of the text (0 horizontal, 1 stacked, 2 turned left, 3 turned right). */
	public void setOrientationType(int type)
	{
		m_style.setOrientationType(type);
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

	/** The style of the text; its runs are the font runs of the text, its alignment the text's when set. */
	public TextStyle getStyle()
	{
		// Refreshed on each call so callers see the current runs; a null alignment leaves the
		// style's earlier value in place.
		m_style.m_runs = m_textRuns;
		if (m_eHorizontal != null)
			m_style.setHorizontalAlignment(m_eHorizontal.getValue());
		if (m_eVertical != null)
			m_style.setVerticalAlignment(m_eVertical.getValue());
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

	/** The font of run index; the text's own font when it has no runs. */
	public CellFont getFont(int index)
	{
		// With no runs, or an index past them, this falls back to m_font, which may be null.
		return m_textRuns != null && index < m_textRuns.getNumFonts() ? m_textRuns.getFont(index) : m_font;
	}

	public void setFont(CellFont font)
	{
		m_font = font;
	}

	/** Takes the text, its runs, font, wrapping, reading order and line spacing of src. */
	public void copy(RichText src, CopyContext context)
	{
		// setText(String) touches only the characters; m_runs is replaced on the next line.
		setText(src.getText());
		m_runs.copy(src.m_runs);
		// The runs object is shared with src, so a later addFont through either text changes both.
		m_textRuns = src.m_textRuns;
		m_font = src.m_font;
		m_bWordWrap = src.m_bWordWrap;
		m_bCharacterWrap = src.m_bCharacterWrap;
		m_bTopLineAdjustment = src.m_bTopLineAdjustment;
		m_nReadingOrder = src.m_nReadingOrder;
		m_eHorizontal = src.m_eHorizontal;
		m_eVertical = src.m_eVertical;
		// Only the line spacing of the style is taken; its other settings stay as they were.
		m_style.setInterLineSpacing(src.m_style.getInterLineSpacing());
	}
}
