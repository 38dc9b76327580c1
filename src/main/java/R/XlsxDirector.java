package R;

import com.mirafen.CellException;

import ooxml.OpcPackage;

/**
 * What the reader and the writer of an .xlsx package share: the package, the model whose book is
 * read or written, and the colours of the book's theme (the default Office theme until a reader
 * finds the package's own).
 */
public abstract class XlsxDirector {
	/** The colours of the default Office theme, in the order of the theme index. */
	static final int[] THEME = { 0xFFFFFF, 0x000000, 0xE7E6E6, 0x44546A, 0x4472C4, 0xED7D31, 0xA5A5A5, 0xFFC000,
			0x5B9BD5, 0x70AD47, 0x0563C1, 0x954F72 };

	protected final OpcPackage m_pkg;
	protected final Workbook2 m_model;
	/**
	 * Each director gets its own copy, so reading a package's theme never changes THEME or another
	 * director's colours.
	 */
	final int[] m_theme = THEME.clone();

	protected XlsxDirector(OpcPackage pkg, Workbook2 model) {
		m_pkg = pkg;
		m_model = model;
	}

	/** The director that drawing parts read or write through: this one. */
	public XlsxDirector getXlsxDirector() {
		return this;
	}

	public Workbook getBook() {
		return m_model.bookImpl();
	}

	/**
	 * The RGB of a theme colour: 0 lt1, 1 dk1, 2 lt2, 3 dk2, 4 to 9 accent1 to accent6, 10 hlink,
	 * 11 folHlink; black for an index the theme does not have.
	 */
	public int getThemeColor(int index) {
		return index >= 0 && index < m_theme.length ? m_theme[index] : 0;
	}

	/** Reads the package into the book, or writes the book into the package. */
	public abstract void Construct() throws CellException;
}
