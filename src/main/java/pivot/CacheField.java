package pivot;

import java.time.LocalDate;
import java.time.Month;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import text.collation.CellValue;
import text.collation.FormatBuffer;
import text.collation.Registrant;
import text.collation.ValueFormat;

/**
 * One column of a pivot cache: its name, the value of each record, the distinct items, and an
 * optional numeric grouping that puts the numbers into ranges start..start+by.
 */
public class CacheField implements PivotReference, Registrant
{
	private final String m_name;
	private Object[] m_values;
	private final List<CacheItem> m_items = new ArrayList<>();
	private int[] m_itemOfRecord;
	private boolean m_bGrouped;
	private double m_groupStart, m_groupEnd, m_groupBy;
	/** Whether the source cells of the field are dates (numbers in a date format). */
	boolean m_bDates;
	/** The format of the source's dates, that the items of an ungrouped field of dates show in. */
	ValueFormat m_dateFormat;
	/** For a field made by a date grouping for a coarser part of a field's dates, that field's name; else null. */
	String m_levelOf;
	/** The part of a date a date grouping keeps (eYears..eMonths), -1 for a numeric grouping. */
	private int m_datePart = -1;

	/** Parts of a date to group by. */
	public static final int eYears = 0, eQuarters = 1, eMonths = 2;

	CacheField(String name, Object[] values, int index)
	{
		m_index = index;
		m_name = name;
		m_values = values;
		buildItems();
	}

	/** The calculated items of the field, after its items from the source. */
	private final List<CacheItem> m_calcItems = new ArrayList<>();

	/** The cache the field belongs to. */
	PivotCache m_cache;

	/** The field offset places after this one in the cache. */
	public CacheField getOffsetField(int offset)
	{
		return m_cache.getField(m_index + offset);
	}

	/**
	 * Adds a calculated item whose values come from formula (a PivotFormulaParser.Formula); the
	 * name must not be taken by another item of the field.
	 */
	public CacheItem addCalcItem(String name, Object formula) throws PivotException
	{
		for (int i = 0; i < m_items.size() + m_calcItems.size(); i++)
			if ((i < m_items.size() ? m_items.get(i) : m_calcItems.get(i - m_items.size())).getName().equalsIgnoreCase(name))
				throw new PivotException(PivotException.eGeneric);
		CacheItem item = new CacheItem(null, name);
		item.setFormulaData(formula);
		item.setIndex(m_items.size() + m_calcItems.size());
		m_calcItems.add(item);
		return item;
	}

	/** Removes the calculated item of that name (case ignored); false when the field has none so named. */
	public boolean removeCalcItem(String name)
	{
		for (int i = 0; i < m_calcItems.size(); i++)
			if (m_calcItems.get(i).getName().equalsIgnoreCase(name))
			{
				m_calcItems.remove(i);
				for (int k = i; k < m_calcItems.size(); k++)
					m_calcItems.get(k).setIndex(m_items.size() + k);
				return true;
			}
		return false;
	}

	public int getCalcItemCount()
	{
		return m_calcItems.size();
	}

	public CacheItem getCalcItem(int i)
	{
		return m_calcItems.get(i);
	}

	private final int m_index;

	// the item of an item key: the one of its name before, else a new one
	private CacheItem itemOf(CacheItem old, Object key)
	{
		return old != null && CacheItem.compare(old.getValue(), key) == 0 ? old : new CacheItem(key, nameOf(key));
	}

	/** The index of the field in its cache. */
	public int getLegacyNewIndex()
	{
		return m_index;
	}

	public String getName()
	{
		return m_name;
	}

	public int getItemCount()
	{
		return m_items.size();
	}

	public CacheItem getItem(int i)
	{
		return m_items.get(i);
	}

	/**
	 * Takes the values of the records read again: the items are made anew with the grouping and
	 * calculated items kept, and so are those of the fields of coarser date parts.
	 */
	void setValues(Object[] values)
	{
		m_values = values;
		buildItems();
		if (nextLevel() != null)
			nextLevel().setValues(values);
	}

	/** The value of the field in a record. */
	public Object getValue(int record)
	{
		return m_values[record];
	}

	/** The item a record falls in. */
	public int getItemIndex(int record)
	{
		return m_itemOfRecord[record];
	}

	/** The smallest and largest number of the field, or null when it holds no number. */
	public double[] getNumberRange()
	{
		double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
		for (Object v : m_values)
			if (v instanceof Double)
			{
				min = Math.min(min, (Double) v);
				max = Math.max(max, (Double) v);
			}
		return min > max ? null : new double[] { min, max };
	}

	public boolean isGrouped()
	{
		return m_bGrouped;
	}

	/**
	 * Groups the numbers in ranges of by from start; numbers below start or above end fall in the
	 * items "<start" and ">end". Non-numeric values keep their own items.
	 */
	public void groupNumeric(double start, double end, double by) throws PivotException
	{
		if (end < start || !(by > 0))
			throw new PivotException(PivotException.eGeneric);
		m_bGrouped = true;
		m_datePart = -1;
		m_groupStart = start;
		m_groupEnd = end;
		m_groupBy = by;
		buildItems();
	}

	/**
	 * Groups the dates (serial numbers, day 1 = 1900-01-01) by year, quarter or month; other
	 * values keep their own items.
	 */
	public void groupDates(int part) throws PivotException
	{
		if (part < eYears || part > eMonths)
			throw new PivotException(PivotException.eGeneric);
		m_bGrouped = true;
		m_datePart = part;
		buildItems();
	}

	public void ungroup()
	{
		m_bGrouped = false;
		m_settings = null;
		buildItems();
	}

	/** The grouping and the calculated items of the field, for undo. */
	Object[] saveState()
	{
		return new Object[] { m_bGrouped, m_datePart, new double[] { m_groupStart, m_groupEnd, m_groupBy }, m_settings,
			new ArrayList<>(m_calcItems) };
	}

	/** Puts back a state of saveState; true when that changed the grouping (the items are made anew). */
	@SuppressWarnings("unchecked")
	boolean restoreState(Object[] state)
	{
		boolean regrouped = m_bGrouped != (Boolean) state[0] || m_settings != state[3];
		m_bGrouped = (Boolean) state[0];
		m_datePart = (Integer) state[1];
		double[] g = (double[]) state[2];
		m_groupStart = g[0];
		m_groupEnd = g[1];
		m_groupBy = g[2];
		m_settings = (GroupingSettings) state[3];
		m_calcItems.clear();
		m_calcItems.addAll((List<CacheItem>) state[4]);
		buildItems();
		return regrouped;
	}

	/** The grouping given by setNumericGrouping or setDateGrouping, null when not grouped. */
	private GroupingSettings m_settings;

	/** The cache field of the next coarser part of a date grouping, null for none. */
	CacheField nextLevel()
	{
		return m_settings instanceof DateGroupingSettings ? ((DateGroupingSettings) m_settings).getNextCacheField() : null;
	}

	public GroupingSettings getGroupingSettings()
	{
		return m_settings;
	}

	/** Groups the numbers; a default bound is the smallest or largest number of the field. */
	public void setNumericGrouping(boolean defaultStart, boolean defaultEnd, double start, double end, double by)
		throws PivotException
	{
		double[] range = getNumberRange();
		if (range != null)
		{
			start = defaultStart ? range[0] : start;
			end = defaultEnd ? range[1] : end;
		}
		groupNumeric(start, end, by);
		m_settings = new GroupingSettings(defaultStart, defaultEnd, start, end, by);
	}

	/**
	 * Groups the dates by the parts of the flags (DateGroupingSettings.DATE_TYPE_FLAGS): the field
	 * keeps the finest of months, quarters and years, and each coarser part given is a cache field
	 * of its own (the one it had, else one added to the cache), chained from this one. Finer parts
	 * (days and times) are refused.
	 */
	public void setDateGrouping(int flags, boolean defaultStart, boolean defaultEnd, double start, double end,
		double by) throws PivotException
	{
		if ((flags & 15) != 0)
			throw new PivotException(PivotException.eGeneric);
		int part = (flags & 16) != 0 ? eMonths : (flags & 32) != 0 ? eQuarters : eYears;
		CacheField next = nextLevel();
		int coarser = flags & ~(16 << (eMonths - part));
		if (coarser != 0 && next == null)
			next = m_cache.addLevel(m_levelOf != null ? m_levelOf : m_name, m_values);
		groupDates(part);
		if (coarser != 0)
			next.setDateGrouping(coarser, defaultStart, defaultEnd, start, end, by);
		// stored date types count from 1 (seconds) to 7 (years)
		m_settings = new DateGroupingSettings(part == eMonths ? 5 : part == eQuarters ? 6 : 7, coarser != 0 ? next : null,
			defaultStart, defaultEnd, start, end, by);
	}

	// the value a record is filed under: a group's lower bound (or +-infinity), or the value
	private Object keyOf(Object v)
	{
		if (!m_bGrouped || !(v instanceof Double))
			return v;
		double d = (Double) v;
		if (m_datePart >= 0)
		{
			LocalDate date = LocalDate.of(1899, 12, 30).plusDays((long) Math.floor(d));
			return (double) (m_datePart == eYears ? date.getYear()
				: m_datePart == eQuarters ? (date.getMonthValue() + 2) / 3 : date.getMonthValue());
		}
		if (d < m_groupStart)
			return Double.NEGATIVE_INFINITY;
		if (d > m_groupEnd)
			return Double.POSITIVE_INFINITY;
		return m_groupStart + Math.floor((d - m_groupStart) / m_groupBy) * m_groupBy;
	}

	private String nameOf(Object key)
	{
		if (!m_bGrouped || !(key instanceof Double))
			return m_dateFormat != null && key instanceof Double ? formatDate((Double) key) : CacheItem.format(key);
		double d = (Double) key;
		if (m_datePart == eQuarters)
			return "Qtr" + (int) d;
		if (m_datePart == eMonths)
			return Month.of((int) d).getDisplayName(TextStyle.SHORT, Locale.ENGLISH);
		if (m_datePart == eYears)
			return CacheItem.format(d);
		if (d == Double.NEGATIVE_INFINITY)
			return "<" + CacheItem.format(m_groupStart);
		if (d == Double.POSITIVE_INFINITY)
			return ">" + CacheItem.format(m_groupEnd);
		boolean whole = m_groupBy == Math.rint(m_groupBy) && m_groupStart == Math.rint(m_groupStart);
		double top = whole ? d + m_groupBy - 1 : d + m_groupBy;
		return CacheItem.format(d) + "-" + CacheItem.format(top);
	}

	// a date in the format of the source's dates
	private String formatDate(double d)
	{
		CellValue v = new CellValue();
		v.setValue(d);
		FormatBuffer buf = new FormatBuffer();
		m_dateFormat.format(m_cache.getBook().getGroup(), v, buf);
		return buf.toString();
	}

	/** The items made so far by name, those gone from the source too. */
	private final Map<String, CacheItem> m_named = new HashMap<>();

	private void buildItems()
	{
		Comparator<Object> order = new Comparator<Object>()
		{
			public int compare(Object a, Object b)
			{
				return CacheItem.compare(a, b);
			}
		};
		TreeSet<Object> keys = new TreeSet<>(order);
		boolean blank = false;
		for (Object v : m_values)
		{
			Object k = keyOf(v);
			if (k == null)
				blank = true;
			else
				keys.add(k);
		}
		// an item named as before stays the same item, so that calculated items still refer to it;
		// one no longer in the source is left at index -1 until it comes back
		for (CacheItem item : m_items)
			item.setIndex(-1);
		m_items.clear();
		for (Object k : keys)
			m_items.add(itemOf(m_named.get(nameOf(k)), k));
		if (blank)
			m_items.add(itemOf(m_named.get(nameOf(null)), null));
		for (int i = 0; i < m_items.size(); i++)
		{
			m_items.get(i).setIndex(i);
			m_named.put(m_items.get(i).getName(), m_items.get(i));
		}
		for (int i = 0; i < m_calcItems.size(); i++)
			m_calcItems.get(i).setIndex(m_items.size() + i);
		m_itemOfRecord = new int[m_values.length];
		List<Object> list = new ArrayList<>(keys);
		for (int r = 0; r < m_values.length; r++)
		{
			Object k = keyOf(m_values[r]);
			m_itemOfRecord[r] = k == null ? m_items.size() - 1 : Collections.binarySearch(list, k, order);
		}
	}
}
