package app;

import java.text.MessageFormat;

import core.ResourceBase;
import text.collation.CollationSpec;

/**
 * String table of the drawing layer (shape descriptions), keyed 0x40000000 + index. The localized
 * strings are kept out of the sources, so the table is empty here.
 */
public class Resources extends ResourceBase
{
	private static final String[] localizedStrings = {};
	/**
	 * Worked out once when the class loads and shared by every instance and by getResources.
	 */
	private static final int instanceId = computeInstanceId();

	public Resources()
	{
		super(instanceId);
	}

	@Override
	public String getResourceData(int nKey)
	{
		// Keys start at 0x40000000 (1073741824); key 0x40000000 + n reads entry n.
		return tableEntry(localizedStrings, nKey, 1073741824);
	}

	/** The string nKey with {0} replaced by arg. */
	public String formatString(int nKey, String arg)
	{
		return MessageFormat.format(getString(nKey), arg);
	}

	public static Resources getResources(CollationSpec spec)
	{
		return (Resources) getResources(Resources.class, instanceId, spec);
	}
}
