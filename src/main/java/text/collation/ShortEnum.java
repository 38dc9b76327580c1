package text.collation;

/**
 * An enumeration constant that carries a short value.
 */
public class ShortEnum
{
	private final short m_value;

	public ShortEnum()
	{
		// The default constant carries 0.
		this((short) 0);
	}

	public ShortEnum(short value)
	{
		m_value = value;
	}

	public short getValue()
	{
		return m_value;
	}
}
