package pivot;

import java.util.HashSet;
import java.util.Set;

/**
 * A field of a pivot range for the row, column or page area: it stands for one cache field, keeps
 * the items hidden by the user and, in the page area, the item shown (-1 for all).
 */
public class PivotFieldSource2
{
	private final PivotRange m_range;
	private final int m_cacheIndex;
	private PivotArea m_area;
	private final Set<Integer> m_hidden = new HashSet<>();
	private int m_pageItem = -1;
	private boolean m_bSubtotals = true;

	PivotFieldSource2(PivotRange range, int cacheIndex)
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

	public String getName()
	{
		return getCacheField().getName();
	}

	/** The area holding the field, null when it is hidden. */
	public PivotArea getArea()
	{
		return m_area;
	}

	/** Moves the field to an area (null hides it) at a position (-1 for the end). */
	public void setArea(PivotArea area, int position) throws PivotException
	{
		if (area != null && area.getType() == PivotArea.eData)
			throw new PivotException(PivotException.eGeneric);
		if (m_area != null)
			m_area.remove(this);
		m_area = area;
		if (area != null)
			area.add(this, position);
	}

	public void setItemVisible(int item, boolean visible)
	{
		if (visible)
			m_hidden.remove(item);
		else
			m_hidden.add(item);
	}

	public boolean isItemVisible(int item)
	{
		return !m_hidden.contains(item);
	}

	/** The item a page field shows, -1 for all. */
	public int getPageItem()
	{
		return m_pageItem;
	}

	public void setPageItem(int item)
	{
		m_pageItem = item;
	}

	/** Whether an outer row field shows a total line after each of its items. */
	public boolean hasSubtotals()
	{
		return m_bSubtotals;
	}

	public void setSubtotals(boolean b)
	{
		m_bSubtotals = b;
	}
}
