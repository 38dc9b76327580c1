package R;


/**
 * The copy context of the sheet model: besides the source-to-copy map it knows the source and
 * destination sheets or books, so copies can tell a copy within a sheet from one between sheets
 * or books.
 */
public class CopyContext extends text.collation.CopyContext {
	/** The destination and source sheet (both null for a copy between books or a plain copy). */
	public final Sheet[] sheets = new Sheet[2];
	/**
	 * Both books stay null for the no-argument and flags constructors.
	 */
	private Workbook m_dstBook, m_srcBook;

	public CopyContext() {
	}

	public CopyContext(int flags) {
		super(flags);
	}

	/** A copy from the sheet src to the sheet dst; src maps to dst. */
	public CopyContext(Sheet dst, Sheet src) {
		// dst and src must not be null, since their books are read.
		sheets[0] = dst;
		sheets[1] = src;
		m_dstBook = dst.m_book;
		m_srcBook = src.m_book;
		// A copy within one sheet adds no mapping.
		if (dst != src)
			setDstCopy(src, dst);
	}

	/** A copy of the whole book src into dst; src maps to dst. */
	public CopyContext(Workbook dst, Workbook src) {
		m_dstBook = dst;
		m_srcBook = src;
		if (dst != src)
			setDstCopy(src, dst);
	}

	private CopyContext(text.collation.CopyContext base) {
		super(base);
	}

	/**
	 * The sheet-aware form of a context: the context itself when it is one, else a context over
	 * its map and flags; null for null. A drawing's objects are found through the same map.
	 */
	public static CopyContext getCopyInfo(text.collation.CopyContext context, Object drawing) {
		if (context == null || context instanceof CopyContext)
			return (CopyContext) context;
		return new CopyContext(context);
	}

	public Sheet getDstSheet() {
		return sheets[0];
	}

	public Sheet getSrcSheet() {
		return sheets[1];
	}

	/** The book copied into (null for a plain copy). */
	public Workbook getDstBook() {
		return m_dstBook;
	}

	public boolean isCopyBetweenSheets() {
		// When both sheets are null, as in a whole-book or plain copy, this is false.
		return sheets[0] != sheets[1];
	}

	public boolean isCopyBetweenBooks() {
		return m_dstBook != m_srcBook;
	}

	public boolean isCopyEntireBook() {
		// True only through the book constructor, which sets the books but leaves the sheets null.
		return m_dstBook != null && sheets[0] == null;
	}
}
