package text.collation;

/**
 * A cache of objects that are their own keys (strokes and the like), one a group.
 */
public class ObjectCache extends CacheMap
{
	public ObjectCache(CollationSpec group)
	{
		// The objects themselves are the keys, and the group is passed to CacheMap as given.
		super(group);
	}
}
