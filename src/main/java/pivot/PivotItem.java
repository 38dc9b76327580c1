package pivot;

import text.collation.TextBuffer;

/**
 * A data field of a pivot range: it summarizes one cache field with a function; its name defaults
 * to "Sum of Amount".
 */
public class PivotItem
{
	private final PivotRange m_range;
	private final int m_cacheIndex;
	private PivotFunctions.EFunctionType m_function = PivotFunctions.EFunctionType.eSum;
	private TextBuffer m_name;

	PivotItem(PivotRange range, int cacheIndex)
	{
		m_range = range;
		m_cacheIndex = cacheIndex;
	}

	public PivotRange getPivot()
	{
		return m_range;
	}

	public CacheField getCacheField()
	{
		return m_range.getCache().getField(m_cacheIndex);
	}

	/** The name shown, the default one while none is set. */
	public TextBuffer getName()
	{
		return m_name != null ? m_name : new TextBuffer(m_function.getCaption() + " of " + getCacheField().getName());
	}

	public boolean hasName()
	{
		return m_name != null;
	}

	/** The field of the range it summarizes. */
	public PivotFieldSource2 getField()
	{
		return m_range.getField(m_cacheIndex);
	}

	public void setName(TextBuffer name)
	{
		m_name = name;
	}

	public PivotFunctions.EFunctionType getFunction()
	{
		return m_function;
	}

	public void setFunction(PivotFunctions.EFunctionType function)
	{
		m_function = function;
	}

	/** The function given by its value (0 Sum .. 10 Varp). */
	public void setSummaryItem(int function)
	{
		m_function = PivotFunctions.EFunctionType.fromValue(function);
	}
}
