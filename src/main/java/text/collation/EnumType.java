package text.collation;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the enumerations made of constants of one class: each constant gets the next value of
 * its class in the order of creation.
 */
public abstract class EnumType
{
	private static final Map<Class<?>, Integer> s_counts = new HashMap<>();
	private final int m_value;

	protected EnumType()
	{
		// Counts per concrete class under one lock, so constants made on several threads still get
		// distinct values 0, 1, 2 and so on.
		synchronized (s_counts)
		{
			Integer n = s_counts.get(getClass());
			m_value = n == null ? 0 : n;
			s_counts.put(getClass(), m_value + 1);
		}
	}

	public int getValue()
	{
		return m_value;
	}
}
