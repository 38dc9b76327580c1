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

	public void set(int left, int top, int right, int bottom)
	{
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public int getWidth()
	{
		return right - left;
	}

	public int getHeight()
	{
		return bottom - top;
	}
}
