package app.props;

/**
 * The id of a shape in its drawing group; shapes are compared by the identity of this object.
 */
public class ShapeId
{
	/**
	 * No equals here, so two ShapeId objects with one value are still different ids.
	 */
	private final int m_nValue;

	public ShapeId(int value)
	{
		m_nValue = value;
	}

	public int getValue()
	{
		return m_nValue;
	}
}
