package text.collation;

import java.util.Locale;

/**
 * A number format of a book (like "0.00" or "d/m/yyyy"): its format text, its type (9 is text
 * "@") and whether it is left out of the list the user picks from.
 */
public class ValueFormat extends CopyableObject {
	protected String m_sFormat;
	protected short m_nType;
	protected boolean m_bHidden;
	/** The text of a format read from a file that is not a format, else null. */
	public TextBuffer m_cbBadFormat;

	public ValueFormat(String format, int type) {
		m_sFormat = format;
		m_nType = (short) type;
	}

	/** A General format of the type, hidden or not, until parse gives it its text. */
	public ValueFormat(int type, boolean hidden) {
		// Starts with the text General and the type as given.
		this("General", type);
		m_bHidden = hidden;
	}

	public void setHidden(boolean hidden) {
		m_bHidden = hidden;
	}

	/** Takes the format text of parser; false (and no change) when it is empty or not a format. */
	public boolean parse(CollationSpec group, WeightParser parser, Object options, LocaleInfo locale) {
		return parse(parser.toString());
	}

	public boolean parse(CollationSpec group, TextBuffer text, Object options, LocaleInfo locale) {
		return parse(text.toString());
	}

	private boolean parse(String text) {
		// Empty text is rejected before any FormatCode is built.
		if (text.isEmpty())
			return false;
		try {
			// Built only to test the text; a RuntimeException means the text is not a format, and
			// nothing changes.
			new FormatCode(text);
		} catch (RuntimeException e) {
			return false;
		}
		m_sFormat = text;
		m_nType = (short) typeOf(text);
		// Drops the cached compiled form so that format rebuilds it from the new text.
		m_code = null;
		return true;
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

	/** The type of a format text: 0 General, 1 number, 2 currency, 3 percent, 4 scientific,
	 *  5 fraction, 6 date, 7 time, 8 date and time, 9 text. */
	public static int typeOf(String format) {
		// Strips quoted literals, backslash escapes, and bracketed parts other than elapsed times
		// like [h] or [mm], so their letters are not counted. "0.00\" kg\"" leaves 0.00.
		String f = format.replaceAll("\"[^\"]*\"|\\\\.|\\[(?![hms]+\\])[^\\]]*\\]", "").toLowerCase(Locale.ROOT);
		if (f.equals("general"))
			return 0;
		// @ with no 0 or # placeholder counts as text.
		if (f.indexOf('@') >= 0 && f.indexOf('0') < 0 && f.indexOf('#') < 0)
			return 9;
		if (new FormatCode(format).isDate()) {
			// Removes AM/PM markers so that their m is not taken for a month.
			f = f.replace("am/pm", "").replace("a/p", "");
			// An m after h or before s is minutes; any m left over is a month. h:mm leaves none,
			// and mmm is a date.
			boolean date = f.matches(".*[yd].*") || f.replaceAll("[hm]+[^a-z]*m+|m+[^a-z]*s", "").indexOf('m') >= 0;
			boolean time = f.matches(".*[hs].*");
			// A date-type format with neither date nor time letters counts as time (7).
			return date && time ? 8 : date ? 6 : 7;
		}
		if (f.indexOf('%') >= 0)
			return 3;
		// Percent is tested first, so 0.00E+00% counts as percent.
		if (f.indexOf("e+") >= 0 || f.indexOf("e-") >= 0)
			return 4;
		// Tested after dates, so d/m/yyyy is a date, not a fraction.
		if (f.indexOf('/') >= 0)
			return 5;
		// Tests format rather than f, because f no longer has the [$ tag. A $, £, ¥ or € anywhere
		// counts, even inside quotes.
		return format.matches("(?s).*(\\[\\$|[$\u00a3\u00a5\u20ac]).*") ? 2 : 1;
	}

	/**
	 * Transient: built lazily from m_sFormat and not serialized.
	 */
	private transient FormatCode m_code;

	/** Writes value in this format (in place of what buf held); the colour of the section used goes to buf.m_nColor. */
	public void format(CollationSpec group, CellValue value, FormatBuffer buf) {
		LocaleInfo locale = group.getBasicLocaleInfo();
		buf.clear();
		buf.m_nColor = -1;
		// General formats, and values that are neither number nor text, use the value's own text.
		if (m_nType == 0 || value.getType() != CellValue.eNumber && value.getType() != CellValue.eText) {
			value.getText(buf, locale);
			return;
		}
		// Compiled once and reused until parse changes the text.
		if (m_code == null)
			m_code = new FormatCode(m_sFormat);
		StringBuilder out = new StringBuilder();
		buf.m_nColor = value.getType() == CellValue.eText ? m_code.formatText(value.m_text, out)
				: m_code.format(value.getNumber(), locale.m_ctDecimalSeparator, out);
		buf.append(out.toString());
	}

	/** Writes the format's text. */
	public void unparse(CollationSpec group, LocaleInfo locale, TextBuffer out) {
		// Any earlier text in out is replaced.
		out.clear();
		out.append(m_sFormat);
	}
}
