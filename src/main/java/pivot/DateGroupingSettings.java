package pivot;

/**
 * The date grouping of a cache field: the part of the date it keeps (1 seconds .. 7 years) and
 * the cache field holding the next coarser part, null when none.
 */
public class DateGroupingSettings extends GroupingSettings
{
	/** The flag of each date part (FieldGroupDef.EDateType order): seconds 1 .. years 64. */
	public static final int[] DATE_TYPE_FLAGS = { 1, 2, 4, 8, 16, 32, 64 };

	private final int m_dateType;
	private final CacheField m_next;

	DateGroupingSettings(int dateType, CacheField next, boolean defaultStart, boolean defaultEnd, double start,
		double end, double by)
	{
		super(defaultStart, defaultEnd, start, end, by);
		m_dateType = dateType;
		m_next = next;
	}

	public int getDateType()
	{
		return m_dateType;
	}

	public CacheField getNextCacheField()
	{
		return m_next;
	}
}
