package app.props;

import text.collation.ShortEnum;

/**
 * The family of a shape, as ShapeBase.m_eType holds it.
 */
public class ShapeType extends ShortEnum
{
	/**
	 * value is the family number, such as 3 for ShapeKind.ePicture.
	 */
	public ShapeType(short value)
	{
		super(value);
	}
}
