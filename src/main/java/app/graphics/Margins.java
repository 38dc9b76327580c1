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

	public Margins()
	{
	}

	public Margins(Margins src)
	{
		set(src.left, src.top, src.right, src.bottom);
	}

	/** Takes the four edges of src. */
	public void copy(Margins src)
	{
		set(src.left, src.top, src.right, src.bottom);
	}

	public void set(int left, int top, int right, int bottom)
	{
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	/** Whether the point is inside: the left and top edges are, the right and bottom are not. */
	public boolean contains(int x, int y)
	{
		// Half-open, so a rectangle whose right equals its left contains no point.
		return x >= left && x < right && y >= top && y < bottom;
	}

	/** Whether it overlaps the rectangle from left, top to right, bottom (edges that only touch do not). */
	public boolean intersects(int left, int top, int right, int bottom)
	{
		return left < this.right && this.left < right && top < this.bottom && this.top < bottom;
	}

	public int getWidth()
	{
		// Negative when right lies left of left; nothing here keeps the edges in order.
		return right - left;
	}

	public int getHeight()
	{
		// Negative when bottom lies above top.
		return bottom - top;
	}
}
