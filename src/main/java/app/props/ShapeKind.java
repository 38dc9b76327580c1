package app.props;

/**
 * The shape families, by ShapeBase.m_eType.
 */
public interface ShapeKind
{
	/**
	 * Compare a shape's m_eType against these instances to tell its family.
	 */
	public static final ShapeType eAutoShape = new ShapeType((short) 1);
	public static final ShapeType ePicture = new ShapeType((short) 3);
}
