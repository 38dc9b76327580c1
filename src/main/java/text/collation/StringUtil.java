package text.collation;

/**
 * Null and empty tests of strings.
 */
public final class StringUtil
{
	private StringUtil()
	{
	}

	/** True when s is null or empty; with trim, also when it holds only white space. */
	public static boolean isNullOrEmpty(String s, boolean trim)
	{
		// With trim, "  " counts as empty; without trim it does not.
		return s == null || (trim ? s.trim() : s).isEmpty();
	}

	public static boolean isNotNullOrEmpty(String s, boolean trim)
	{
		return !isNullOrEmpty(s, trim);
	}
}
