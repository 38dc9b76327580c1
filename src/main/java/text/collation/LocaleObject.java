package text.collation;

/**
 * An object made once for a locale and then kept in the locale-object cache of a CollationSpec,
 * which finds it again by its type and its two locales.
 */
public abstract class LocaleObject
{
	public final int m_nType;
	/**
	 * Left at 0 by the constructor. They are set afterward and form the cache key together with
	 * m_nType.
	 */
	public int m_lcid;
	public int m_lcidUI;

	protected LocaleObject(int type)
	{
		m_nType = type;
	}
}
