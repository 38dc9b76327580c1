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

	public void copy(BoundsTarget r)
	{
		setBounds(r.x, r.y, r.width, r.height);
	}

	/** Grows to the union with r. */
	public void add(BoundsTarget r)
	{
		// The far edges are taken before x and y move, since they are computed from the old
		// values.
		int x2 = Math.max(x + width, r.x + r.width), y2 = Math.max(y + height, r.y + r.height);
		x = Math.min(x, r.x);
		y = Math.min(y, r.y);
		width = x2 - x;
		height = y2 - y;
	}

	public boolean contains(int px, int py)
	{
		// Right and bottom edges are exclusive: x 10 with width 5 holds 10 to 14.
		return px >= x && py >= y && px < x + width && py < y + height;
	}
}
