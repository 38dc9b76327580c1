package book;

import R.Area;

/**
 * The cells a table covers.
 */
public class RangeBounds extends Area
{
	/**
	 * Nothing is set here, so the bounds start as Area's defaults.
	 */
	public RangeBounds()
	{
	}
}
