package text.collation;

import java.util.ArrayList;

/**
 * The collation group of a document: its user-interface locale and the cache of the objects made
 * for a locale (weight tables, resources), so that each is made once per group.
 */
public class CollationSpec
{
	private final int m_lcidUI = LocaleUtil.getDefault();
	private final ArrayList<LocaleObject> m_localeObjs = new ArrayList<LocaleObject>();

	public int getUILocale()
	{
		return m_lcidUI;
	}

	// The cached object of this type made for the two locales, or null.
	public synchronized LocaleObject getLocaleObj(int type, int lcid, int lcidUI)
	{
		for (LocaleObject o : m_localeObjs)
			if (o.m_nType == type && o.m_lcid == lcid && o.m_lcidUI == lcidUI)
				return o;
		return null;
	}

	public synchronized void addLocaleObj(LocaleObject obj)
	{
		m_localeObjs.add(obj);
	}
}
