package text.collation;

/**
 * A set of properties, each used (given a value, or merged from several sources) and defined
 * (one value: all sources agree). The subclasses keep the values; this keeps the two masks, by
 * the position of each property.
 */
public abstract class AttributeSet implements Attributes, Copyable
{
	/**
	 * Bit n stands for the property at position n; since a long shift counts modulo 64, position
	 * 64 would share bit 0.
	 */
	private long m_nUsed;
	private long m_nDefined;

	protected AttributeSet(Object context)
	{
	}

	protected AttributeSet(AttributeSet other, CopyContext context)
	{
	}

	public void copy(Registrant other, CopyContext context)
	{
		AttributeSet src = (AttributeSet) other;
		m_nUsed = src.m_nUsed;
		m_nDefined = src.m_nDefined;
	}

	/** 0 when the other set has the same masks, else 1. */
	public int compare(Registrant other, CopyContext context)
	{
		AttributeSet src = (AttributeSet) other;
		// Only the masks are compared, not the values; 1 means only "different", not an order.
		return m_nUsed == src.m_nUsed && m_nDefined == src.m_nDefined ? 0 : 1;
	}

	/** Makes every property unused and undefined. */
	public void init()
	{
		m_nUsed = m_nDefined = 0;
	}

	private static long bit(EProperty eProp)
	{
		return 1L << eProp.m_nPosition;
	}

	public boolean isDefineProp(EProperty eProp)
	{
		return (m_nDefined & bit(eProp)) != 0;
	}

	public boolean isUseProp(EProperty eProp)
	{
		return (m_nUsed & bit(eProp)) != 0;
	}

	/** Whether the property has one value here: used and defined. */
	public boolean isDefined(EProperty eProp)
	{
		// A defined bit alone does not count when the property is not used.
		return isUseProp(eProp) && isDefineProp(eProp);
	}

	/** Marks the property used, and defined or not. */
	public void setDefineProp(EProperty eProp, boolean bDefined)
	{
		m_nUsed |= bit(eProp);
		// Marking a property undefined keeps it used; only init clears the used bit.
		m_nDefined = bDefined ? m_nDefined | bit(eProp) : m_nDefined & ~bit(eProp);
	}

	public boolean isUsed()
	{
		return m_nUsed != 0;
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + "(used=" + Long.toHexString(m_nUsed) + ",defined=" + Long.toHexString(m_nDefined) + ")";
	}
}
