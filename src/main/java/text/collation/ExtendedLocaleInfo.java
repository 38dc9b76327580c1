package text.collation;

/**
 * The number formats that a locale brings (built-in date, time and currency formats).
 */
public class ExtendedLocaleInfo {
	public ValueFormat[] m_valueFormats;

	/** The index of the locale's time format, with or without seconds. */
	public int getPreferredTimeFormatIndex(boolean seconds) {
		throw new UnsupportedOperationException("not joined yet");
	}
}
