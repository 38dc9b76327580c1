package pivot;

/**
 * The grouping a cache field was given: its bounds (or whether they follow the field's smallest
 * and largest values) and its step.
 */
public class GroupingSettings
{
	private final boolean m_bDefaultStart, m_bDefaultEnd;
	private final double m_start, m_end, m_by;

	/**
	 * Start and end are kept even when the default flags say the bounds follow the field's
	 * smallest and largest values.
	 */
	GroupingSettings(boolean defaultStart, boolean defaultEnd, double start, double end, double by)
	{
		m_bDefaultStart = defaultStart;
		m_bDefaultEnd = defaultEnd;
		m_start = start;
		m_end = end;
		m_by = by;
	}

	public boolean useDefaultInitialValue()
	{
		return m_bDefaultStart;
	}

	public boolean useDefaultFinalValue()
	{
		return m_bDefaultEnd;
	}

	public double getInitialValue()
	{
		return m_start;
	}

	public double getFinalValue()
	{
		return m_end;
	}

	public double getIncrement()
	{
		return m_by;
	}
}
