package app.graphics;

/**
 * A rectangle given by its four edges.
 */
public class Margins
{
	public int left;
	public int top;
	public int right;
	public int bottom;

	public int getWidth()
	{
		return right - left;
	}

	public int getHeight()
	{
		return bottom - top;
	}
}
