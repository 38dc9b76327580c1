package core;

import java.util.ArrayList;

import text.collation.LocaleObject;

/**
 * A small cache of locale objects of one kind, found by their two locales. Past its size the
 * oldest entry goes.
 */
public class LocaleCache
{
	private final int m_nSize;
	private final ArrayList<LocaleObject> m_objs = new ArrayList<LocaleObject>();

	public LocaleCache(int size)
	{
		m_nSize = size;
	}

	public LocaleObject get(int lcid, int lcidUI)
	{
		for (LocaleObject o : m_objs)
			if (o.m_lcid == lcid && o.m_lcidUI == lcidUI)
				return o;
		return null;
	}

	public void add(LocaleObject obj)
	{
		// First in, first out: a hit in get does not reorder entries, so an entry that is used
		// still goes when its turn comes.
		if (m_objs.size() >= m_nSize)
			m_objs.remove(0);
		m_objs.add(obj);
	}
}
