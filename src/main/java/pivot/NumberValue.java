/*
 * Holds a double as a cache item's value, so that the ValueBase hooks key, compare, sort and print
 * the item by that number.
 */
package pivot;

import text.collation.CellValue;
import text.collation.CollationSpec;
import text.collation.CopyContext;
import text.collation.Registrant;
import text.collation.SharedObject;
import text.collation.TextBuffer;

/**
 * A number of a pivot cache item.
 */
public class NumberValue extends ValueBase
{
	private final double m_value;

	NumberValue(double value)
	{
		m_value = value;
	}

	@Override
	public SharedObject sharedNewInstance(CopyContext context)
	{
		return new NumberValue(m_value);
	}

	@Override
	protected Object getKey()
	{
		// The key is the boxed Double, so keys match by Double.equals: 0.0 and -0.0 differ, and
		// NaN equals NaN.
		return m_value;
	}

	@Override
	public int compare(Registrant other)
	{
		// Another kind of Registrant always ranks after this one (-1).
		return other instanceof NumberValue ? Double.compare(m_value, ((NumberValue) other).m_value) : -1;
	}

	@Override
	protected TextBuffer getValueAsCharBuffer(CollationSpec group)
	{
		return new TextBuffer(CacheItem.format(m_value));
	}

	@Override
	protected void getValueInValue(CellValue item)
	{
		item.setValue(m_value);
	}

	@Override
	protected int getSortingPriority()
	{
		return 1;
	}

	@Override
	protected int compare(CollationSpec group, ValueBase value, boolean toRegistrant, boolean hashQueryKey)
	{
		// The value must be a NumberValue; any other kind throws ClassCastException.
		return Double.compare(m_value, ((NumberValue) value).m_value);
	}
}
