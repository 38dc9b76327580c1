package app.props;

/**
 * The auto-shape kinds, by ShapeBase.m_eShape (0 rectangle, 1 oval, 2 line, 3 text box).
 */
public interface AutoShapeKind
{
	/**
	 * Value 3 is the text box kind that ShapeBase.m_eShape holds.
	 */
	public static final AutoShapeType eShapeTextBox = new AutoShapeType((short) 3);
}
