package text.collation;

/**
 * The separators that numbers are written and parsed with in one locale.
 */
public class FormatLocale {
	public final CollationElement m_ctThousandsSeparator;
	public final CollationElement m_ctDecimalSeparator;

	public FormatLocale(CollationBase table, char thousands, char decimal) {
		// Both separators are bound to the one table given. The fields are final, so a locale's
		// separators never change after construction.
		m_ctThousandsSeparator = new CollationElement(thousands, table);
		m_ctDecimalSeparator = new CollationElement(decimal, table);
	}
}
