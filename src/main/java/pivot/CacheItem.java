package pivot;

import text.collation.CopyContext;

/**
 * One distinct value of a cache field (a Double, String, Boolean or null for blank), or one group
 * of a grouped field with its label.
 */
public class CacheItem
{
	private final Object m_value;
	private String m_name;

	CacheItem(Object value, String name)
	{
		m_value = value;
		m_name = name;
	}

	private int m_index;

	/** The index of the item in its field (calculated items follow the items from the source). */
	public int getLegacyNewIndex()
	{
		return m_index;
	}

	void setIndex(int index)
	{
		m_index = index;
	}

	public Object getDstCopy(CopyContext context)
	{
		return context == null ? this : context.getDstCopy(this);
	}

	public Object getValue()
	{
		return m_value;
	}

	/** The parsed formula of a calculated item (a PivotCache.Item), null for an item of the source. */
	private Object m_formulaData;

	public Object getFormulaData()
	{
		return m_formulaData;
	}

	void setFormulaData(Object data)
	{
		m_formulaData = data;
	}

	/** The number of the item, NaN when it is not a number. */
	public double getNumber()
	{
		return m_value instanceof Double ? (Double) m_value : Double.NaN;
	}

	/** The label shown for the item. */
	public String getName()
	{
		return m_name;
	}

	void setName(String name)
	{
		m_name = name;
	}

	static String format(Object v)
	{
		if (v == null)
			return "(blank)";
		if (v instanceof Double)
		{
			double d = (Double) v;
			return d == Math.rint(d) && Math.abs(d) < 1e15 ? Long.toString((long) d) : Double.toString(d);
		}
		if (v instanceof Boolean)
			return ((Boolean) v) ? "TRUE" : "FALSE";
		return v.toString();
	}

	/** Order of the items: numbers, then texts (ignoring case), then logicals, blank last. */
	static int compare(Object a, Object b)
	{
		int ra = rank(a), rb = rank(b);
		if (ra != rb)
			return ra - rb;
		if (a instanceof Double)
			return Double.compare((Double) a, (Double) b);
		if (a instanceof String)
			return ((String) a).compareToIgnoreCase((String) b);
		if (a instanceof Boolean)
			return Boolean.compare((Boolean) a, (Boolean) b);
		return 0;
	}

	private static int rank(Object v)
	{
		return v instanceof Double ? 0 : v instanceof String ? 1 : v instanceof Boolean ? 2 : 3;
	}
}
