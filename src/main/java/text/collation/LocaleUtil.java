package text.collation;

import java.util.Locale;

/**
 * Locale numbers. A locale is packed from its ISO codes, five bits a letter ('a' = 1): the language
 * in bits 0-9 and the country in bits 11-20, so en-US is 1415342 and (locale & 0x3ff800) == 430080
 * tests for France.
 */
public final class LocaleUtil
{
	private LocaleUtil()
	{
	}

	public static int getDefault()
	{
		Locale l = Locale.getDefault();
		// A code that is not two letters packs to 0, so a locale with no country has 0 in bits
		// 11-20.
		return pack(l.getLanguage()) | (pack(l.getCountry()) << 11);
	}

	// A locale that names both a language and a country.
	public static boolean isKindOfRegionalLocale(int locale)
	{
		// Each half is tested alone: 174 (en) is not regional, 1415342 (en-US) is.
		return (locale & 0x7ff) != 0 && ((locale >> 11) & 0x7ff) != 0;
	}

	// The language (lower case) or country (upper case) code in the 11 bits at shift.
	static String unpack(int locale, int shift, char a)
	{
		// Letters run from 1 to 26, so a packed code is at most 858 and fits the ten bits read.
		int code = (locale >> shift) & 0x3ff;
		// For 174: 174 >> 5 = 5 gives 'e', and 174 & 31 = 14 gives 'n'.
		return (code == 0) ? "" : new String(new char[] { (char) (a - 1 + (code >> 5)), (char) (a - 1 + (code & 31)) });
	}

	private static int pack(String code)
	{
		code = code.toLowerCase(Locale.ROOT);
		// Anything but two ASCII letters, such as a three-letter code, packs to 0.
		if (code.length() != 2 || code.charAt(0) < 'a' || code.charAt(0) > 'z' || code.charAt(1) < 'a' || code.charAt(1) > 'z')
			return 0;
		return ((code.charAt(0) - 'a' + 1) << 5) | (code.charAt(1) - 'a' + 1);
	}
}
