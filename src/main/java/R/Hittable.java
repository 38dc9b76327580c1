package R;

import text.collation.Copyable;

/** Mouse hit testing. */
public interface Hittable extends Copyable
{
	/** Visible width. */
	public int getWidth();
	
	/** Visible height. */
	public int getHeight();

	/** true: the point hits this object. */
	public boolean hit( int x, int y );
}
