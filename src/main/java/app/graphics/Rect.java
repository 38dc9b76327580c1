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
		return new Rect();
	}

	public void copy(Registrant other, CopyContext context)
	{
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

	public void translate(int dx, int dy)
	{
		x += dx;
		y += dy;
	}
}
