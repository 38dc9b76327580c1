package text.collation;

/**
 * The value of a cell or of a formula: empty, a number, a text, a logical or an error code.
 */
public class CellValue {
	public static final byte eEmpty = 0;
	public static final byte eNumber = 1;
	public static final byte eText = 2;
	public static final byte eLogical = 3;
	public static final byte eError = 4;

	/** The error codes of the file formats, in the order of s_errorTexts. */
	private static final int[] s_errorCodes = { 0, 7, 15, 23, 29, 36, 42 };
	/**
	 * The two arrays are parallel: the same index gives the code and its text.
	 */
	private static final String[] s_errorTexts = { "#NULL!", "#DIV/0!", "#VALUE!", "#REF!", "#NAME?", "#NUM!", "#N/A" };

	public byte m_eType;
	public double m_nNumber;
	public String m_text;

	public void clear() {
		m_eType = eEmpty;
		m_nNumber = 0;
		m_text = null;
	}

	public void copy(CellValue src, CopyContext context) {
		m_eType = src.m_eType;
		m_nNumber = src.m_nNumber;
		m_text = src.m_text;
	}

	public void setValue(double v) {
		// Clearing first drops the text of an earlier value.
		clear();
		m_eType = eNumber;
		m_nNumber = v;
	}

	public void setValue(boolean b) {
		clear();
		m_eType = eLogical;
		// A logical is kept in m_nNumber as 1 or 0.
		m_nNumber = b ? 1 : 0;
	}

	public void setValue(String s) {
		clear();
		// A null text makes the value empty, not a text.
		m_eType = s == null ? eEmpty : eText;
		m_text = s;
	}

	/** Sets one of the file formats' error codes (0 #NULL! ... 42 #N/A). */
	public void setExcelError(int code) {
		clear();
		m_eType = eError;
		// The error code is kept in m_nNumber.
		m_nNumber = code;
	}

	public byte getType() {
		return m_eType;
	}

	public boolean isEmpty() {
		return m_eType == eEmpty;
	}

	/** The number; a logical gives 1 or 0, any other value 0. */
	public double getNumber() {
		// An error gives 0 even though its code is in m_nNumber.
		return m_eType == eNumber || m_eType == eLogical ? m_nNumber : 0;
	}

	public boolean getLogical() {
		// An error counts by its code, e.g. #DIV/0! (7) gives true and #NULL! (0) false; a text
		// always gives false.
		return m_eType != eText && m_nNumber != 0;
	}

	/** Appends the value as text: numbers in the General format of the locale. */
	public void getText(TextBuffer buf, FormatLocale locale) {
		switch (m_eType) {
		case eNumber:
			FormatBuffer fb = new FormatBuffer();
			GeneralFormatter f = new GeneralFormatter(fb, new DigitWriter());
			f.beginGeneral(m_nNumber, (short) 0, 0);
			f.finishGeneral(locale.m_ctDecimalSeparator, false);
			buf.append(fb.toString());
			break;
		case eText:
			buf.append(m_text);
			break;
		case eLogical:
			buf.append(m_nNumber != 0 ? "TRUE" : "FALSE");
			break;
		case eError:
			buf.append(errorText((int) m_nNumber));
			break;
		default:
		}
	}

	public static String errorText(int code) {
		for (int i = 0; i < s_errorCodes.length; i++)
			if (s_errorCodes[i] == code)
				return s_errorTexts[i];
		// An unknown code gives #VALUE!.
		return s_errorTexts[2];
	}

	/** The error code written as text, or -1. */
	public static int parseError(String s) {
		for (int i = 0; i < s_errorTexts.length; i++)
			if (s_errorTexts[i].equalsIgnoreCase(s))
				return s_errorCodes[i];
		return -1;
	}
}
