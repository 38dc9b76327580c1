package pivot;

/**
 * What a filter rule reads while it tests records: the range filtered.
 */
final class PivotFilterContext
{
	private final PivotRange m_range;

	/**
	 * The range is kept as given, and the final field never changes.
	 */
	PivotFilterContext(PivotRange range)
	{
		m_range = range;
	}

	PivotRange getPivotRange()
	{
		return m_range;
	}
}
