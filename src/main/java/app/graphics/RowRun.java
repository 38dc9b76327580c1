package app.graphics;

/**
 * A block of pixels from column left to right (exclusive) over rows top to bottom (exclusive).
 */
public class RowRun
{
	/**
	 * right and bottom are exclusive, so the width is right - left; for example 3 to 7 gives 4.
	 */
	public int left, top, right, bottom;

	public RowRun(int left, int top, int right, int bottom)
	{
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
