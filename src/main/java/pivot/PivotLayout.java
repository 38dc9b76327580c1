package pivot;

/**
 * The layout flags of a field held by a PivotFieldSettingsImpl: load copies them from the field, save
 * writes them back.
 */
public class PivotLayout implements PivotLayoutInfo
{
	private int m_flags;

	PivotLayout(PivotFieldSettingsImpl owner)
	{
	}

	void copyFrom(PivotLayout src)
	{
		m_flags = src.m_flags;
	}

	void load(RangeField f)
	{
		// The flags move as one int. This class never reads single bits.
		m_flags = f.getLayoutFlags();
	}

	void save(RangeField f)
	{
		f.setLayoutFlags(m_flags);
	}
}
