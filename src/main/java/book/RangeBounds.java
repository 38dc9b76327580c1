package book;

/**
 * The cells a table covers.
 */
public class RangeBounds extends R.Area
{
	public RangeBounds()
	{
	}
}
