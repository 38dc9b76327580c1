package pivot;

/**
 * A name in the formula of a calculated item: a field, or an item of a field given by its name
 * or by its index (Region[1]); a name that matched nothing is a name error.
 */
public class ItemNameToken
{
	private final int m_fieldIndex;
	private final boolean m_bItem, m_bIndex, m_bError;

	/**
	 * fieldIndex indexes the cache's fields; byIndex tells how an item reference was written, as
	 * in Region[1] rather than by name.
	 */
	public ItemNameToken(int fieldIndex, boolean item, boolean byIndex, boolean error)
	{
		m_fieldIndex = fieldIndex;
		m_bItem = item;
		m_bIndex = byIndex;
		m_bError = error;
	}

	/** The index of the cache field named. */
	public int getFieldIndex()
	{
		return m_fieldIndex;
	}

	/**
	 * True for an item of a field, false for the field itself.
	 */
	public boolean isItemReference()
	{
		return m_bItem;
	}

	/** Whether the item is named by its index in the field rather than by its name. */
	public boolean usesIndex()
	{
		return m_bIndex;
	}

	public boolean isNameError()
	{
		return m_bError;
	}
}
