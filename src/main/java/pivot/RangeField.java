package pivot;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import text.collation.LocaleInfo;
import text.collation.NotSupportedException;
import text.collation.TextBuffer;

import com.mirafen.CellException;

/**
 * A field of a pivot range for the row, column or page area: it stands for one cache field, keeps
 * the order of its items, the items hidden by the user and, in the page area, the item shown (-1
 * for all).
 */
public class RangeField extends HitTarget
{
	/**
	 * An index into the cache's fields. isValid checks that it stays below the field count after a
	 * refresh.
	 */
	private final int m_cacheIndex;
	/**
	 * Both sets hold cache item indices. resetItems empties them when the cache field's items are
	 * made anew.
	 */
	private final Set<Integer> m_hidden = new HashSet<>(), m_noDetail = new HashSet<>();
	/**
	 * -1 shows all items.
	 */
	private int m_pageItem = -1;
	private boolean m_bSubtotals = true;
	/** The cache items in the order shown (filled on first use). */
	private final List<Integer> m_order = new ArrayList<>();
	/**
	 * m_items and m_order only grow, in syncItems, up to the cache field's item count. They shrink
	 * only in resetItems.
	 */
	private final List<PivotItemData> m_items = new ArrayList<>();

	RangeField(PivotRange range, int cacheIndex)
	{
		super(range);
		m_cacheIndex = cacheIndex;
	}

	public CacheField getCacheField()
	{
		return getPivot().getCache().getField(m_cacheIndex);
	}

	// the field's items follow its cache field after a refresh, before a layout and when it is bound to a table
	@Override
	protected void refresh()
	{
		syncItems();
	}

	@Override
	void prepare()
	{
		sortItems();
		findAutoShown();
	}

	/** The items auto show keeps (null: all). */
	private Set<Integer> m_autoShown;

	/** Whether auto show keeps the item: one of the top (or bottom) N by their data field's totals. */
	public boolean isAutoShown(int item)
	{
		return m_autoShown == null || m_autoShown.contains(item);
	}

	private void findAutoShown()
	{
		// Reset first, so that auto show turned off, or no data field, leaves every item shown.
		m_autoShown = null;
		List<PivotItem> data = getPivot().getSummaryFields();
		if (!m_bAutoShow || data.isEmpty())
			return;
		// With no field chosen, items rank by the first data field.
		PivotItem by = m_autoShowField != null ? m_autoShowField : data.get(0);
		List<Integer> items = new ArrayList<>();
		Object[] totals = new Object[getCacheField().getItemCount()];
		for (int i = 0; i < totals.length; i++)
		{
			totals[i] = itemTotal(by, i);
			items.add(i);
		}
		// Top sorts descending, so the first N items are the highest totals.
		items.sort(byKey(totals, m_bAutoShowTop));
		// The count is clamped to 0..item count. A count of 10 with 4 items keeps all 4; a
		// negative count keeps none.
		m_autoShown = new HashSet<>(items.subList(0, Math.min(Math.max(m_autoShowCount, 0), items.size())));
	}

	// orders cache items by their keys, the highest first when descending
	private static Comparator<Integer> byKey(final Object[] keys, final boolean descending)
	{
		return new Comparator<Integer>()
		{
			public int compare(Integer a, Integer b)
			{
				// Flipping the sign reverses the order. List.sort is stable, so equal keys keep
				// their current order.
				return (descending ? -1 : 1) * CacheItem.compare(keys[a], keys[b]);
			}
		};
	}

	@Override
	void finish()
	{
		syncItems();
	}

	@Override
	boolean isValid()
	{
		// A refresh can leave the cache with fewer fields, and a field past the end is invalid.
		return m_cacheIndex < getPivot().getCache().getFieldCount();
	}

	@Override
	protected void initialize(PivotRange p)
	{
		syncItems();
	}

	/** The name the user gave the field, else the name of its cache field. */
	@Override
	public TextBuffer getName()
	{
		TextBuffer n = super.getName();
		// No user name, so the field falls back to its cache field's name.
		return n != null ? n : new TextBuffer(getCacheField().getName());
	}

	@Override
	protected TextBuffer getSourceName()
	{
		return new TextBuffer(getCacheField().getName());
	}

	/** The area holding the field, null when it is hidden. */
	public PivotArea getArea()
	{
		return getArea2();
	}

	/** Moves the field to an area (null hides it) at a position (-1 for the end). */
	public void setArea(PivotArea area, int position) throws PivotException
	{
		// This call never places a field in the data area.
		if (area != null && area.getType() == PivotArea.eData)
			throw new PivotException(PivotException.eGeneric);
		// The field leaves its old area first, so it is never held by two areas.
		if (getArea2() != null)
			getArea2().remove(this);
		setArea(area);
		if (area != null)
			area.add(this, position);
	}

	public void setItemVisible(int item, boolean visible)
	{
		if (visible)
			m_hidden.remove(item);
		else
			m_hidden.add(item);
		getPivot().layoutChanged();
	}

	public boolean isItemVisible(int item)
	{
		return !m_hidden.contains(item);
	}

	/** The item a page field shows, -1 for all. */
	public int getPageItemIndex()
	{
		return m_pageItem;
	}

	public void setPageItem(int item)
	{
		m_pageItem = item;
		getPivot().layoutChanged();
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

	// ---- items

	private void syncItems()
	{
		int n = getCacheField().getItemCount();
		// Only the missing items are added, from the current size up. New cache items join the end
		// of the order.
		for (int i = m_items.size(); i < n; i++)
		{
			m_items.add(new PivotItemData(this, i));
			m_order.add(i);
		}
	}

	/** The item of the cache item i (a calculated one after the items of the source). */
	public PivotItemData getItemData(int i)
	{
		syncItems();
		// Indices past the source items map to calculated items. With 5 items, i = 6 gives
		// calculated item 1.
		return i >= getCacheField().getItemCount() ? getCalculatedItem2(i - getCacheField().getItemCount()) : m_items.get(i);
	}

	/** Brings the item list up to the cache field's items. */
	public void prepareItems()
	{
		syncItems();
	}

	/** The first index of the items from the source (the list starts with them). */
	public int getItemStart()
	{
		return 0;
	}

	/** The index after the last item from the source. */
	public int getItemEnd()
	{
		return getCacheField().getItemCount();
	}

	/** The cache index of the source item of that name (case ignored), -1 for none. */
	public int indexOfItem(TextBuffer name)
	{
		FieldFilter item = getItemByName(name);
		// A calculated item gives -1 even when its name matches.
		return item == null || ((PivotItemData) item).isCalculated() ? -1 : ((PivotItemData) item).getIndex();
	}

	/** The item of the cache item i. */
	public PivotItemData getItemSource(int i)
	{
		return getItemData(i);
	}

	/** The cache index of the item of that name (case ignored), -1 for none. */
	public int findItem(TextBuffer name)
	{
		return indexOfItem(name);
	}

	/** The item of the cache item i. */
	public PivotItemData getItem(int i)
	{
		return getItemData(i);
	}

	/** The place of the cache item i in the field's order; the calculated item k is at -1 - k. */
	public int rankOf(int item)
	{
		syncItems();
		// With 5 items, cache item 5 (calculated 0) ranks -1 and item 6 ranks -2. itemAt turns
		// these back again.
		return item >= getCacheField().getItemCount() ? getCacheField().getItemCount() - 1 - item : m_order.indexOf(item);
	}

	/** The cache item at a place of the field's order (below 0: a calculated item, as rankOf gives it). */
	public int itemAt(int rank)
	{
		syncItems();
		return rank < 0 ? getCacheField().getItemCount() - 1 - rank : m_order.get(rank);
	}

	/** Moves the cache item to a place of the field's order (out of range: the end). */
	void moveItem(int item, int position)
	{
		syncItems();
		// Integer.valueOf makes this remove by value, not by position.
		m_order.remove(Integer.valueOf(item));
		// The position is checked after the removal, so the size no longer counts the item. Moving
		// to 9 among 5 items puts it at the end.
		m_order.add(position < 0 || position > m_order.size() ? m_order.size() : position, item);
		getPivot().layoutChanged();
	}

	/** Whether the inner lines of the item show (else, as an outer row item, it shows one line). */
	public boolean isShowingDetail(int item)
	{
		return !m_noDetail.contains(item);
	}

	public void setShowDetail(int item, boolean show)
	{
		if (show)
			m_noDetail.remove(item);
		else
			m_noDetail.add(item);
		getPivot().layoutChanged();
	}

	@Override
	protected int getItemCount2()
	{
		return getCacheField().getItemCount();
	}

	/** The item at a place of the field's order. */
	@Override
	public FieldFilter getAbstractItem(int index)
	{
		return getItemData(itemAt(index));
	}

	@Override
	protected FieldFilter getItemByName(TextBuffer name)
	{
		// Calculated items are searched too. The name match ignores case, and the first match
		// wins.
		for (int i = 0; i < getTotalItemCount(); i++)
			if (getItemData(i).getName().toString().equalsIgnoreCase(name.toString()))
				return getItemData(i);
		return null;
	}

	@Override
	protected int indexOf(FieldFilter item)
	{
		// An item of another field gives -1.
		return item instanceof PivotItemData && ((PivotItemData) item).getField() == this
			? ((PivotItemData) item).getIndex() : -1;
	}

	@Override
	protected boolean isNumeric2()
	{
		for (int i = 0; i < getCacheField().getItemCount(); i++)
			if (getCacheField().getItem(i).getValue() != null && !(getCacheField().getItem(i).getValue() instanceof Double))
				return false;
		return true;
	}

	@Override
	protected boolean isGrouped2()
	{
		return getCacheField().isGrouped();
	}

	/** A date grouping for a field of dates, a numeric one for other numbers, read from the field; none for text. */
	@Override
	protected FieldGroupDef createFieldGroupDef2()
	{
		// Text fields cannot be grouped.
		if (!isDateGrouped() && !isNumeric2())
			throw new NotSupportedException();
		// A cache field marked m_bDates gets a date grouping even when it is not date-grouped yet.
		PivotGrouping g = (PivotGrouping) (isDateGrouped() || getCacheField().m_bDates
			? PivotGrouping.createDateGrouping(getGroup()) : PivotGrouping.createNumericGrouping(getGroup()));
		g.readFrom(this);
		return g;
	}

	/** The grouping of a grouped field, null otherwise. */
	@Override
	protected FieldGroupDef getFieldGroupDef2()
	{
		return getCacheField().isGrouped() ? createFieldGroupDef2() : null;
	}

	@Override
	protected void applyFieldGroupDef2(FieldGroupDef def) throws CellException
	{
		// State is saved before the coarser fields are hidden, so a refused grouping brings them
		// back.
		Object before = getPivot().saveState();
		hideLevels();
		try
		{
			((PivotGrouping) def).writeTo(this);
		}
		catch (CellException e)
		{
			// a refused grouping puts back the fields of the coarser parts
			getPivot().restoreState(before);
			throw e;
		}
		resetItems();
		// each coarser date part given is a field of the range, placed outside the part finer than it
		getPivot().cacheRefreshed(getPivot().getCache());
		HitTarget inner = this;
		for (CacheField f = getCacheField().nextLevel(); f != null; f = f.nextLevel())
		{
			RangeField level = getPivot().getField(f.getLegacyNewIndex());
			level.resetItems();
			// A hidden field places none of its levels.
			if (getArea2() != null)
				level.setArea(getArea2(), getArea2().indexOf(inner));
			inner = level;
		}
		getPivot().layoutChanged();
	}

	// the fields of the coarser date parts leave the range
	private void hideLevels() throws CellException
	{
		getPivot().cacheRefreshed(getPivot().getCache());
		for (CacheField f = getCacheField().nextLevel(); f != null; f = f.nextLevel())
			getPivot().getField(f.getLegacyNewIndex()).setArea(null, -1);
	}

	private boolean isDateGrouped()
	{
		return getCacheField().getGroupingSettings() instanceof DateGroupingSettings;
	}

	// the cache field's items were made anew: the field's item states start again
	void resetItems()
	{
		// The old indices refer to items that no longer exist, so all per-item state starts again
		// and the page shows all.
		m_items.clear();
		m_order.clear();
		m_hidden.clear();
		m_noDetail.clear();
		m_pageItem = -1;
		syncItems();
	}

	/**
	 * Takes the grouping off the field's cache field, and the fields of its coarser date parts off
	 * the range; the table is laid out again.
	 */
	void ungroupField() throws CellException
	{
		// The levels are hidden before ungrouping, while nextLevel still links them.
		hideLevels();
		getCacheField().ungroup();
		resetItems();
		getPivot().layoutChanged();
	}

	/** Marks the field's shown items hit; false when it shows none. */
	@Override
	public boolean setHitItems(int flags)
	{
		boolean any = false;
		for (int i = 0; i < getItemCount2(); i++)
		{
			PivotItemData d = getItemData(i);
			// Every item is cleared first, so hidden items lose any old mark.
			d.clearHit();
			if (d.isVisible())
			{
				d.setHit();
				any = true;
			}
		}
		return any;
	}

	// ---- settings (PivotFieldSettingsImpl)

	private PivotFieldSettings.ESubtotalType m_subtotalType = PivotFieldSettings.ESubtotalType.eAutomatic;
	/**
	 * One flag per function value, indices 0..10. Any other index throws.
	 */
	private final boolean[] m_subtotals = new boolean[11];
	private boolean m_bShowAllItems, m_bAutoShow, m_bAutoShowTop = true, m_bAutoSort, m_bAscending = true;
	/**
	 * Auto show keeps 10 items unless changed.
	 */
	private int m_autoShowCount = 10, m_layoutFlags;
	private PivotItem m_autoShowField, m_autoSortField;

	/** The index of the field's cache field. */
	@Override
	public int getIndex()
	{
		return m_cacheIndex;
	}

	@Override
	protected PivotFieldSettings getFieldSettings2()
	{
		PivotFieldSettingsImpl s = new PivotFieldSettingsImpl(getGroup());
		s.loadFrom(this);
		return s;
	}

	@Override
	protected void setFieldSettings2(PivotFieldSettings settings) throws CellException
	{
		((PivotFieldSettingsImpl) settings).saveTo(this);
		getPivot().layoutChanged();
	}

	public PivotFieldSettings.ESubtotalType getSubtotalType()
	{
		return m_subtotalType;
	}

	public void setSubtotalType(PivotFieldSettings.ESubtotalType t)
	{
		m_subtotalType = t;
	}

	/** Whether the custom subtotal of the function value i is chosen. */
	public boolean isSubtotalSet(int i)
	{
		return m_subtotals[i];
	}

	public void setSubtotal(int i, boolean b)
	{
		m_subtotals[i] = b;
	}

	/** The total lines follow the subtotal type: none hides them. */
	public void updateSubtotals()
	{
		// Only eNone turns the total lines off. Every other type, automatic included, keeps them.
		setSubtotals(m_subtotalType != PivotFieldSettings.ESubtotalType.eNone);
	}

	public boolean isShowingAllItems()
	{
		return m_bShowAllItems;
	}

	public void setShowAllItems(boolean b)
	{
		m_bShowAllItems = b;
	}

	/** The number of items with the calculated ones. */
	public int getTotalItemCount()
	{
		return getCacheField().getItemCount() + getCalcItemCount();
	}

	public int getCalcItemCount()
	{
		return getCacheField().getCalcItemCount();
	}

	// ---- calculated items through the field API (PivotRange.addCalculatedItem)

	@Override
	protected PivotItemData addCalculatedItemInternal(String name, String formula, LocaleInfo li) throws CellException
	{
		getPivot().addCalculatedItem(this, name, formula);
		// The item just added is the last calculated one.
		return getCalculatedItem2(getCalcItemCount() - 1);
	}

	/** The items of a grouped field are its groups: they take no calculated items. */
	@Override
	protected void checkCanAddCalculatedItem2() throws PivotFormulaException
	{
		if (isGrouped2())
			throw new PivotFormulaException(PivotFormulaException.eBadFormula);
	}

	@Override
	protected void deleteCalculatedItem2(String name) throws CellException
	{
		if (!getCacheField().removeCalcItem(name))
			throw new PivotFormulaException(PivotFormulaException.eFieldNotCalcItem);
		getPivot().layoutChanged();
	}

	@Override
	protected int getCalculatedItemCount2()
	{
		return getCalcItemCount();
	}

	@Override
	protected boolean hasCalculatedItem2()
	{
		return getCalcItemCount() > 0;
	}

	@Override
	protected PivotItemData getCalculatedItem2(int index)
	{
		// A new object is made on each call, so calls never share an item instance.
		return new PivotItemData(this, getCacheField().getItemCount() + index);
	}

	// the data fields summarizing this field
	private List<PivotItem> summaries()
	{
		List<PivotItem> list = getPivot().getSummaryFields();
		// The loop runs backwards so that removing an entry skips none.
		for (int i = list.size(); --i >= 0;)
			if (list.get(i).getField() != this)
				list.remove(i);
		return list;
	}

	@Override
	protected int getSummaryCount2()
	{
		return summaries().size();
	}

	@Override
	protected PivotItem getSummaryItem(int index)
	{
		return summaries().get(index);
	}

	public boolean isAutoShowEnabled()
	{
		return m_bAutoShow;
	}

	public void setAutoShowEnabled(boolean b)
	{
		m_bAutoShow = b;
	}

	public boolean isAutoShowingTopItems()
	{
		return m_bAutoShowTop;
	}

	public void setAutoShowingTopItems(boolean b)
	{
		m_bAutoShowTop = b;
	}

	public int getAutoShowItemCount()
	{
		return m_autoShowCount;
	}

	public void setAutoShowItemCount(int n)
	{
		m_autoShowCount = n;
	}

	/** The data field auto show ranks by, null for the first one. */
	public PivotItem getAutoShowField()
	{
		return m_autoShowField;
	}

	public void setAutoShowField(PivotItem f)
	{
		m_autoShowField = f;
	}

	public boolean isAutoSortEnabled()
	{
		return m_bAutoSort;
	}

	public void setAutoSortEnabled(boolean b)
	{
		m_bAutoSort = b;
	}

	public boolean isSortAscending()
	{
		return m_bAscending;
	}

	public void setSortAscending(boolean b)
	{
		m_bAscending = b;
	}

	/** The data field the items sort by, null for their own values. */
	public PivotItem getAutoSortField()
	{
		return m_autoSortField;
	}

	public void setAutoSortField(PivotItem f)
	{
		m_autoSortField = f;
	}

	/** The PivotLayout flags of the field. */
	int getLayoutFlags()
	{
		return m_layoutFlags;
	}

	void setLayoutFlags(int flags)
	{
		m_layoutFlags = flags;
	}

	/** With auto sort on, orders the items by their values or by the totals of the sort data field. */
	public void updateItems()
	{
		sortItems();
		getPivot().layoutChanged();
	}

	private void sortItems()
	{
		syncItems();
		if (!m_bAutoSort)
			return;
		CacheField cf = getCacheField();
		Object[] keys = new Object[cf.getItemCount()];
		for (int i = 0; i < keys.length; i++)
			keys[i] = m_autoSortField == null ? cf.getItem(i).getValue() : itemTotal(m_autoSortField, i);
		m_order.sort(byKey(keys, !m_bAscending));
	}

	// the data field's summary over the records of the item
	private Object itemTotal(PivotItem d, int item)
	{
		List<Object> values = new ArrayList<>();
		PivotCache cache = getPivot().getCache();
		// Every record is scanned for each item, so the cost is records × items.
		for (int r = 0; r < cache.getRecordCount(); r++)
			if (getCacheField().getItemIndex(r) == item)
				values.add(d.getCacheField().getValue(r));
		return PivotFunctions.compute(d.getFunction(), values);
	}

	// ---- page area

	private boolean isPage()
	{
		return getArea2() != null && getArea2().getType() == PivotArea.ePage;
	}

	/** The item shown by the page field, null for all. */
	@Override
	protected FieldFilter getPageItem() throws PivotFormulaException
	{
		if (!isPage())
			return super.getPageItem();
		// A negative page item shows all items.
		return m_pageItem < 0 ? null : getItemData(m_pageItem);
	}

	/** Shows the item of that name, or all items for the "all" title or null. */
	@Override
	protected void setPageName(String name) throws PivotFormulaException
	{
		if (!isPage())
			super.setPageName(name);
		// Null, or the "all" title with case ignored, gives -1 and shows all. Any other unknown
		// name throws.
		int item = name == null ? -1 : indexOfItem(new TextBuffer(name));
		if (item < 0 && name != null && !name.equalsIgnoreCase(PivotRange.allItemsTitle(getPivot())))
			throw new PivotFormulaException(PivotFormulaException.eBadFormula);
		setPageItem(item);
	}

	@Override
	protected void setPageItem(PivotItemData item) throws PivotFormulaException
	{
		if (!isPage())
			super.setPageItem(item);
		// An item of another field gives -1, which shows all items.
		setPageItem(item == null ? -1 : indexOf(item));
	}

	@Override
	protected FieldFilter.Array getPageItems2() throws PivotFormulaException
	{
		if (!isPage())
			return super.getPageItems2();
		FieldFilter.Array a = new FieldFilter.Array();
		for (int i = 0; i < getItemCount2(); i++)
			a.add(getAbstractItem(i));
		return a;
	}

	@Override
	protected boolean allowsRowArea()
	{
		return true;
	}

	@Override
	protected boolean allowsColumnArea()
	{
		return true;
	}

	@Override
	protected boolean allowsPageArea()
	{
		return true;
	}

	/** A field goes to the data area as a new data field summarizing it. */
	@Override
	protected boolean allowsDataArea()
	{
		return true;
	}

	/** Hides the field: it leaves its area. */
	@Override
	protected void hide2() throws CellException
	{
		// Hiding also takes the coarser level fields off, even when the field is already hidden.
		if (getArea2() != null)
			setArea(null, -1);
		hideLevels();
		getPivot().layoutChanged();
	}
}
