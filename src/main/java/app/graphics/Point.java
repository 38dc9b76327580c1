package app.graphics;

/**
 * A point in drawing units.
 */
public class Point
{
	/**
	 * Drawing-unit coordinates, read and written directly as fields.
	 */
	public int x;
	public int y;
}
