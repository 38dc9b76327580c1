package pivot;

/**
 * One line of labels of a field area in the last layout: a row of row items or a column of
 * column items, with the item shown at each level.
 */
public class PivotItemArea
{
	private final PivotItemData[] m_items;

	PivotItemArea(PivotItemData[] items)
	{
		// The array is kept as passed, without a copy.
		m_items = items;
	}

	/** The levels the line shows (fewer than the fields on a collapsed line). */
	public int getItemCount()
	{
		return m_items.length;
	}

	public PivotItemData getItem(int level)
	{
		return m_items[level];
	}
}
