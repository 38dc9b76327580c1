package app.graphics;

import java.util.ArrayList;

/**
 * The font runs of a rich text as an editor keeps them: a base font from position 0 and a
 * further font from each start position on, in ascending order.
 */
public class RichTextRuns implements FontRuns
{
	private final ArrayList<CellFont> m_fonts = new ArrayList<>();
	private final ArrayList<Integer> m_starts = new ArrayList<>();

	/** Sets the base font (the run from 0). */
	public void setFont(CellFont font)
	{
		if (m_fonts.isEmpty())
		{
			m_fonts.add(font);
			// The base run always starts at position 0.
			m_starts.add(0);
		}
		else
			m_fonts.set(0, font);
	}

	/** Sets the font of run index. */
	public void setFont(int index, CellFont font)
	{
		m_fonts.set(index, font);
	}

	/** Adds a run in font from pos on. */
	public void addFont(CellFont font, int pos)
	{
		m_fonts.add(font);
		m_starts.add(pos);
	}

	/** The text position where run index starts. */
	public int getFontPos(int index)
	{
		return m_starts.get(index);
	}

	@Override
	public int getNumFonts()
	{
		return m_fonts.size();
	}

	@Override
	public CellFont getFont(int index)
	{
		return m_fonts.get(index);
	}

	@Override
	public int findFontForPos(int pos)
	{
		int i = m_starts.size() - 1;
		// Walks back to the last run that starts at or before pos; a pos before every start falls
		// to run 0, and no runs gives -1.
		while (i > 0 && m_starts.get(i) > pos)
			i--;
		return i;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof RichTextRuns && m_fonts.equals(((RichTextRuns)o).m_fonts) && m_starts.equals(((RichTextRuns)o).m_starts);
	}

	@Override
	public int hashCode()
	{
		// Equal objects have equal starts, so hashing the starts alone agrees with equals.
		return m_starts.hashCode();
	}
}
