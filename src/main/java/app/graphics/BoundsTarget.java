package app.graphics;

/**
 * A rectangle that a host or a view fills in with its bounds, in pixels.
 */
public class BoundsTarget
{
	public int x;
	public int y;
	public int width;
	public int height;

	public void setBounds(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public boolean contains(int px, int py)
	{
		return px >= x && py >= y && px < x + width && py < y + height;
	}
}
