package app.props;

/**
 * A shape outline that a point is tested against, once placed on the corners of the shape.
 */
public interface HitTestable
{
	/** Whether (x, y) is inside the shape (filled) or on its outline. */
	boolean hit(int x, int y, boolean filled);

	/**
	 * Places the outline on the shape's corners. It must be called before hit.
	 */
	void set(int left, int top, int right, int bottom);
}
