package R;

import text.collation.ShortEnum;

/**
 * A side of a cell that a border is drawn on.
 */
public final class BorderSide extends ShortEnum
{
	/**
	 * The four sides are the only instances, since the constructor is private.
	 */
	public static final BorderSide eBorderLeft = new BorderSide((short) 0), eBorderRight = new BorderSide((short) 1),
			eBorderTop = new BorderSide((short) 2), eBorderBottom = new BorderSide((short) 3);

	private BorderSide(short value)
	{
		super(value);
	}
}
