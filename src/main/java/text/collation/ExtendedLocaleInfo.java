package text.collation;

/**
 * The number formats that a locale brings (built-in date, time and currency formats), by their
 * index in the file formats; the indexes no format uses are hidden General formats.
 */
public class ExtendedLocaleInfo {
	private static final String[] s_builtIn = { "General", "0", "0.00", "#,##0", "#,##0.00",
			"$#,##0_);($#,##0)", "$#,##0_);[Red]($#,##0)", "$#,##0.00_);($#,##0.00)",
			"$#,##0.00_);[Red]($#,##0.00)", "0%", "0.00%", "0.00E+00", "# ?/?", "# ??/??", "m/d/yyyy",
			"d-mmm-yy", "d-mmm", "mmm-yy", "h:mm AM/PM", "h:mm:ss AM/PM", "h:mm", "h:mm:ss", "m/d/yyyy h:mm",
			null, null, null, null, null, null, null, null, null, null, null, null, null, null,
			"#,##0_);(#,##0)", "#,##0_);[Red](#,##0)", "#,##0.00_);(#,##0.00)", "#,##0.00_);[Red](#,##0.00)",
			"_(* #,##0_);_(* (#,##0);_(* \"-\"_);_(@_)", "_(\"$\"* #,##0_);_(\"$\"* (#,##0);_(\"$\"* \"-\"_);_(@_)",
			"_(* #,##0.00_);_(* (#,##0.00);_(* \"-\"??_);_(@_)",
			"_(\"$\"* #,##0.00_);_(\"$\"* (#,##0.00);_(\"$\"* \"-\"??_);_(@_)", "mm:ss", "[h]:mm:ss", "mm:ss.0",
			"##0.0E+0", "@" };

	/**
	 * Same indexes as s_builtIn. A null there becomes a hidden General format, so every index has
	 * a format.
	 */
	public ValueFormat[] m_valueFormats = new ValueFormat[s_builtIn.length];

	public ExtendedLocaleInfo() {
		for (int i = 0; i < s_builtIn.length; i++) {
			String f = s_builtIn[i] != null ? s_builtIn[i] : "General";
			m_valueFormats[i] = new ValueFormat(f, ValueFormat.typeOf(f));
			m_valueFormats[i].m_bHidden = s_builtIn[i] == null;
		}
	}

	/** The index of the locale's time format, with or without seconds. */
	public int getPreferredTimeFormatIndex(boolean seconds) {
		// Fixed indexes in s_builtIn: 21 is "h:mm:ss" and 20 is "h:mm".
		return seconds ? 21 : 20;
	}
}
