package app.graphics;

import text.collation.BaseRegistrant;
import text.collation.Copyable;
import text.collation.CopyContext;
import text.collation.Registrant;

/**
 * A rectangle with int coordinates: its left-top corner (x, y), width and height.
 */
public class Rect extends BaseRegistrant implements Copyable
{
	public int x;
	public int y;
	public int width;
	public int height;

	public Rect()
	{
	}

	public Rect(int x, int y, int width, int height)
	{
		setBounds(x, y, width, height);
	}

	public Copyable newInstance(CopyContext context)
	{
		// An empty rectangle; copy then fills in its bounds.
		return new Rect();
	}

	public void copy(Registrant other, CopyContext context)
	{
		// other must be a Rect, or the cast throws ClassCastException.
		Rect r = (Rect) other;
		setBounds(r.x, r.y, r.width, r.height);
	}

	public void setBounds(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * How large size is against a basis size (width, height), in percent, keeping the aspect: the
	 * smaller of the two ratios. For example 200 x 100 against 100 x 100 gives 100.
	 */
	public static double getAspectDimensions(Point size, int width, int height)
	{
		// Double division, so a zero basis side gives infinity (or NaN for 0 over 0) rather than
		// an exception.
		return 100.0 * Math.min((double) size.x / width, (double) size.y / height);
	}

	public int right()
	{
		return x + width;
	}

	public int bottom()
	{
		return y + height;
	}

	/** Whether the point lies inside, the right and bottom edges included. */
	public boolean contains(int px, int py)
	{
		return px >= x && px <= right() && py >= y && py <= bottom();
	}

	/** Widens by dx on the left and right and by dy on the top and bottom. */
	public void grow(int dx, int dy)
	{
		// A negative dx or dy shrinks the rectangle, and width or height can then go negative.
		setBounds(x - dx, y - dy, width + 2 * dx, height + 2 * dy);
	}

	/** Grows to the union with r. */
	public void add(Rect r)
	{
		// Takes the far edges before x and y change, since right() and bottom() read them.
		int x2 = Math.max(right(), r.right()), y2 = Math.max(bottom(), r.bottom());
		x = Math.min(x, r.x);
		y = Math.min(y, r.y);
		width = x2 - x;
		height = y2 - y;
	}

	public void translate(int dx, int dy)
	{
		x += dx;
		y += dy;
	}
}
