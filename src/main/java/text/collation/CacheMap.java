package text.collation;

import java.util.HashMap;

/**
 * A cache of objects of one group that are their own keys: get finds the entry equal to a key.
 */
public class CacheMap
{
	private HashMap<Object, Object> m_entries = new HashMap<Object, Object>();

	public CacheMap(CollationSpec group)
	{
	}

	public synchronized Object get(Object key)
	{
		return m_entries.get(key);
	}

	public synchronized void add(Object entry)
	{
		// Each entry is its own key, so an equal entry replaces the one already kept; equals and
		// hashCode decide what matches.
		m_entries.put(entry, entry);
	}

	public synchronized void destroy()
	{
		m_entries.clear();
	}
}
