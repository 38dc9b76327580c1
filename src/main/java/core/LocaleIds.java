package core;

import text.collation.LocaleUtil;

/**
 * Locale numbers of the resource classes.
 */
public final class LocaleIds
{
	private LocaleIds()
	{
	}

	/**
	 * The locale used when a group names no user-interface locale.
	 */
	public static int getDefault()
	{
		return LocaleUtil.getDefault();
	}
}
