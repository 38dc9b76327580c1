package R;

import text.collation.ShortEnum;

/**
 * The rotation of the text of cells: none, or 91 for letters stacked top to bottom.
 */
public final class Orientation extends ShortEnum
{
	/**
	 * The constructor is private, so these two are the only orientations.
	 */
	public static final Orientation eOrientationNone = new Orientation((short) 0),
			eOrientationTopToBottom = new Orientation((short) 91);

	private Orientation(short value)
	{
		super(value);
	}
}
