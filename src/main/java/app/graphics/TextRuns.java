package app.graphics;

import java.util.ArrayList;

/**
 * The font runs of a rich text: which font each range of its chars is shown in.
 */
public class TextRuns {
	private final ArrayList<CellFont> m_fonts = new ArrayList<CellFont>();

	public int getNumFonts() {
		return m_fonts.size();
	}

	public CellFont getFont(int index) {
		return m_fonts.get(index);
	}

	public void setFont(int index, CellFont font) {
		m_fonts.set(index, font);
	}

	/**
	 * Package-private, so code outside app.graphics cannot add or clear fonts.
	 */
	void add(CellFont font) {
		m_fonts.add(font);
	}

	void clear() {
		m_fonts.clear();
	}

	/** Takes the fonts of src; the fonts themselves are the book's and are shared. */
	void copy(TextRuns src) {
		// Clears first, so copying from itself (src == this) leaves the list empty.
		m_fonts.clear();
		m_fonts.addAll(src.m_fonts);
	}
}
