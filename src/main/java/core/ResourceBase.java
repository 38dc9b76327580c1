package core;

import java.util.HashMap;

import text.collation.CollationSpec;
import text.collation.LocaleObject;
import text.collation.Localizer;

/**
 * Base of the string tables. A table maps numeric keys (a base such as 0x40000000 plus an index)
 * to the localized strings of one user-interface locale; one table is made per locale and kept in
 * the locale-object cache of the group.
 */
public abstract class ResourceBase extends LocaleObject
{
	/** Marks the tables that hold user-interface strings. */
	public interface UIClassGroup
	{
	}

	private static int s_nextId = 0x1000;
	private static final HashMap<Integer, LocaleCache> s_caches = new HashMap<Integer, LocaleCache>();

	protected ResourceBase(int instanceId)
	{
		super(instanceId);
	}

	// Each table class takes its own type number for the locale-object cache.
	protected static synchronized int computeInstanceId()
	{
		// Ids start at 0x1000 and rise by one per call; the method is synchronized so that two
		// table classes never get the same id.
		return s_nextId++;
	}

	// The index of nKey in a table whose keys start at base, or -1.
	protected static int resourceIndex(int nKey, int base)
	{
		// Keys below base give -1. Example: base 0x40000000 and key 0x40000003 give index 3.
		return nKey >= base ? nKey - base : -1;
	}

	// The entry for nKey in a table whose keys start at base, or null.
	protected static String tableEntry(String[] table, int nKey, int base)
	{
		int idx = resourceIndex(nKey, base);
		// Keys past the end of the table give null as well.
		return idx >= 0 && idx < table.length ? table[idx] : null;
	}

	public abstract String getResourceData(int nKey);

	public String getString(int nKey)
	{
		String s = getResourceData(nKey);
		// A missing string shows as empty text rather than null.
		return s != null ? s : "";
	}

	// The table of class cls for the group's user-interface locale, made once per locale.
	protected static ResourceBase getResources(Class<? extends ResourceBase> cls, int instanceId, CollationSpec spec)
	{
		int lcid = spec != null ? spec.getUILocale() : 0;
		// With no spec, or a spec with no UI locale, the default locale is used.
		if (lcid == 0)
			lcid = LocaleIds.getDefault();
		ResourceBase res = spec != null ? (ResourceBase) spec.getLocaleObj(instanceId, 0, lcid) : null;
		if (res != null)
			return res;
		// One lock covers all the caches, so racing threads do not both make the same table while
		// it is cached.
		synchronized (s_caches)
		{
			LocaleCache cache = s_caches.get(instanceId);
			if (cache == null)
				s_caches.put(instanceId, cache = new LocaleCache(4));
			res = (ResourceBase) cache.get(0, lcid);
			if (res == null)
			{
				try
				{
					res = (ResourceBase) Localizer.createLocalizedInstance(cls, lcid);
				}
				catch (Throwable t)
				{
					// If the localized instance cannot be made, the class's no-argument
					// constructor supplies the table.
					try
					{
						res = cls.getDeclaredConstructor().newInstance();
					}
					catch (ReflectiveOperationException e)
					{
						throw new IllegalStateException(e);
					}
				}
				res.m_lcidUI = lcid;
				cache.add(res);
			}
		}
		// The table also goes into the spec's own cache, so the next call finds it there first.
		if (spec != null)
			spec.addLocaleObj(res);
		return res;
	}
}
