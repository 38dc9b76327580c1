package text.collation;

/**
 * A number format of a book (like "0.00" or "d/m/yyyy"): its format text, its type (9 is text
 * "@") and whether it is left out of the list the user picks from.
 */
public class ValueFormat extends CopyableObject {
	protected final String m_sFormat;
	protected final short m_nType;
	protected boolean m_bHidden;

	public ValueFormat(String format, int type) {
		m_sFormat = format;
		m_nType = (short) type;
	}

	protected ValueFormat(ValueFormat src, CopyContext context) {
		this(src.m_sFormat, src.m_nType);
		m_bHidden = src.m_bHidden;
	}

	public String getFormat() {
		return m_sFormat;
	}

	public short getType() {
		return m_nType;
	}

	public boolean isHidden() {
		return m_bHidden;
	}

	/** Writes value in this format. */
	public void format(CollationSpec group, CellValue value, FormatBuffer buf) {
		throw new UnsupportedOperationException("not joined yet");
	}

	// Writes the format's text for the locale; comes with the formatting issue.
	public void unparse(CollationSpec group, LocaleInfo locale, TextBuffer out) {
		throw new UnsupportedOperationException("not joined yet");
	}
}
