package R;

import core.ResourceBase;
import text.collation.CollationSpec;

/**
 * String table of the book's messages, keyed 0x40000000 + index. The localized strings are kept
 * out of the sources, so the table is empty here.
 */
public class StringResources extends ResourceBase
{
	private static final String[] localizedStrings = {};
	private static final int instanceId = computeInstanceId();

	public StringResources()
	{
		super(instanceId);
	}

	@Override
	public String getResourceData(int nKey)
	{
		// The base 1073741824 is 0x40000000, the first key of this table.
		return tableEntry(localizedStrings, nKey, 1073741824);
	}

	public static StringResources getResources(CollationSpec spec)
	{
		return (StringResources) getResources(StringResources.class, instanceId, spec);
	}

	/** The string nKey with %1 replaced by arg. */
	public String formatString(int nKey, String arg)
	{
		// Every %1 in the string is replaced, not only the first. A null arg throws
		// NullPointerException.
		return getString(nKey).replace("%1", arg);
	}
}
