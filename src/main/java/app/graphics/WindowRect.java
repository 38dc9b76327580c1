package app.graphics;

/**
 * Position and size of a book window, in twips.
 */
public class WindowRect
{
	public int x;
	public int y;
	public int width;
	public int height;

	public WindowRect()
	{
	}

	public WindowRect(WindowRect src)
	{
		// Takes only the four fields of src; the copy options are not used, so null serves.
		copy(src, null);
	}

	public void set(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * The copy options change nothing in a rectangle.
	 */
	public void copy(WindowRect src, Object options)
	{
		set(src.x, src.y, src.width, src.height);
	}
}
