/*
 * Holds the string of a pivot cache item and orders it without regard to case against other texts.
 * Across kinds it sorts after numbers and before any other kind of value.
 */
package pivot;

import text.collation.CellValue;
import text.collation.CollationSpec;
import text.collation.CopyContext;
import text.collation.Registrant;
import text.collation.SharedObject;
import text.collation.TextBuffer;

/**
 * A text of a pivot cache item; texts compare without regard to case.
 */
public class TextValue extends ValueBase
{
	private final String m_value;

	TextValue(String value)
	{
		m_value = value;
	}

	@Override
	public SharedObject sharedNewInstance(CopyContext context)
	{
		return new TextValue(m_value);
	}

	@Override
	protected Object getKey()
	{
		// The key is lowercased so that texts differing only in case, such as "Abc" and "ABC",
		// hash to one key.
		return m_value.toLowerCase();
	}

	@Override
	public int compare(Registrant other)
	{
		if (other instanceof TextValue)
			return m_value.compareToIgnoreCase(((TextValue) other).m_value);
		// A text sorts after a NumberValue (1) and before any other kind (-1).
		return other instanceof NumberValue ? 1 : -1;
	}

	@Override
	protected TextBuffer getValueAsCharBuffer(CollationSpec group)
	{
		return new TextBuffer(m_value);
	}

	@Override
	protected void getValueInValue(CellValue item)
	{
		item.setValue(m_value);
	}

	@Override
	protected int getSortingPriority()
	{
		return 2;
	}

	@Override
	protected int compare(CollationSpec group, ValueBase value, boolean toRegistrant, boolean hashQueryKey)
	{
		// The value must be a TextValue, since the cast assumes both values are of one kind.
		return m_value.compareToIgnoreCase(((TextValue) value).m_value);
	}
}
