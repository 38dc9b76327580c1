package app.props;

import text.collation.ShortEnum;

/**
 * The kind of an auto shape, as ShapeBase.m_eShape holds it.
 */
public class AutoShapeType extends ShortEnum
{
	/**
	 * Wraps the short kind value that ShapeBase.m_eShape holds.
	 */
	public AutoShapeType(short value)
	{
		super(value);
	}
}
