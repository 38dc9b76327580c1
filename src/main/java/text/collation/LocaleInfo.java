package text.collation;

import java.text.DecimalFormatSymbols;

import text.RefFormat;

/**
 * The locale settings a book group reads and writes values with: the user's locale, or with the
 * flag eInvariant the fixed English form that the non-local API calls use.
 */
public class LocaleInfo extends FormatLocale implements RefFormat {
	/** Flag of getBasicLocaleInfo(int) that selects the invariant (English) form. */
	public static final int eInvariant = 0x20000000;

	public final boolean m_bInvariant;
	/** The user interface locale of the group. */
	public final int m_lcidUI = LocaleUtil.getDefault();

	LocaleInfo(CollationSpec group, boolean invariant) {
		// The invariant form needs no symbols, so none are fetched and null is passed.
		this(WeightTable.getWeightTable(group), invariant,
				invariant ? null : DecimalFormatSymbols.getInstance());
	}

	private LocaleInfo(CollationBase table, boolean invariant, DecimalFormatSymbols symbols) {
		// Invariant uses ',' and '.'. Otherwise the separators come from the default format
		// locale, which can differ from Locale.getDefault() behind m_lcidUI.
		super(table, invariant ? ',' : symbols.getGroupingSeparator(), invariant ? '.' : symbols.getDecimalSeparator());
		m_bInvariant = invariant;
	}
}
