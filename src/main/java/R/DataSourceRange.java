package R;

import core.ResourceBase;
import text.collation.CollationSpec;

/**
 * String table of the data-source range messages, keyed 0x40000000 + index. The localized strings are kept
 * out of the sources, so the table is empty here.
 */
public class DataSourceRange extends ResourceBase
{
	private static final String[] localizedStrings = {};
	private static final int instanceId = computeInstanceId();

	public DataSourceRange()
	{
		super(instanceId);
	}

	@Override
	public String getResourceData(int nKey)
	{
		// Keys start at 0x40000000 (1073741824), so key 0x40000002 would give index 2 of
		// localizedStrings.
		return tableEntry(localizedStrings, nKey, 1073741824);
	}

	public static DataSourceRange getResources(CollationSpec spec)
	{
		return (DataSourceRange) getResources(DataSourceRange.class, instanceId, spec);
	}
}
