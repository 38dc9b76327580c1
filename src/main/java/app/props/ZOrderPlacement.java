package app.props;

import text.collation.ShortEnum;

/**
 * Where setZOrder moves a shape.
 */
public class ZOrderPlacement extends ShortEnum
{
	/**
	 * The value setZOrder reads to choose where the shape goes.
	 */
	public ZOrderPlacement(short value)
	{
		super(value);
	}
}
