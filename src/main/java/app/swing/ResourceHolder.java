package app.swing;

import text.collation.CollationSpec;
import text.collation.ResourceSource;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The resource table of a group, where the host finds its built-in cursors.
 */
public class ResourceHolder extends ResourceSource
{
	/**
	 * Weak keys: a group referenced nowhere else loses its table.
	 */
	private static final Map<CollationSpec, ResourceHolder> s_holders = new WeakHashMap<CollationSpec, ResourceHolder>();

	/**
	 * Synchronized, so two threads asking for one group get the same holder.
	 */
	public static synchronized ResourceHolder lockAndGetResources(CollationSpec group)
	{
		ResourceHolder holder = s_holders.get(group);
		if (holder == null)
		{
			s_holders.put(group, holder = new ResourceHolder());
		}
		return holder;
	}
}
