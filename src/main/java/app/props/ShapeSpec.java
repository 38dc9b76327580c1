package app.props;

/**
 * What a shape adapter is made from: the kind of spec (1 = a preset shape) and the preset.
 */
public class ShapeSpec
{
	public int m_eType;
	/**
	 * Names the preset when m_eType is 1.
	 */
	public int m_eShape;
}
