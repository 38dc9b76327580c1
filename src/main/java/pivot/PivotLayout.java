package pivot;

/**
 * The layout flags of a field held by a PivotField3: load copies them from the field, save
 * writes them back.
 */
public class PivotLayout implements PivotLayoutInfo
{
	/** Flag bits, as kept by PivotFieldSource2. */
	static final int eOutline = 1, eSubtotalTop = 2, eBlankLine = 4, ePageBreak = 8;

	private final PivotField3 m_owner;
	private int m_flags;

	PivotLayout(PivotField3 owner)
	{
		m_owner = owner;
	}

	public PivotField3 getOwner()
	{
		return m_owner;
	}

	void copyFrom(PivotLayout src)
	{
		m_flags = src.m_flags;
	}

	void load(PivotFieldSource2 f)
	{
		m_flags = f.getLayoutFlags();
	}

	void save(PivotFieldSource2 f)
	{
		f.setLayoutFlags(m_flags);
	}

	private void set(int bit, boolean b)
	{
		m_flags = b ? m_flags | bit : m_flags & ~bit;
	}

	public boolean isOutlineForm()
	{
		return (m_flags & eOutline) != 0;
	}

	public void setOutlineForm(boolean b)
	{
		set(eOutline, b);
	}

	public boolean isSubtotalAtTop()
	{
		return (m_flags & eSubtotalTop) != 0;
	}

	public void setSubtotalAtTop(boolean b)
	{
		set(eSubtotalTop, b);
	}

	public boolean isBlankLineAfterItems()
	{
		return (m_flags & eBlankLine) != 0;
	}

	public void setBlankLineAfterItems(boolean b)
	{
		set(eBlankLine, b);
	}

	public boolean isPageBreakAfterItems()
	{
		return (m_flags & ePageBreak) != 0;
	}

	public void setPageBreakAfterItems(boolean b)
	{
		set(ePageBreak, b);
	}
}
