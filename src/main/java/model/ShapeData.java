package model;

import R.FloatingObject;

/**
 * A shape as the placement wrapper com.mirafen.ShapeFormat sees it.
 */
public interface ShapeData
{
	/**
	 * The floating object whose properties the shape has.
	 */
	public FloatingObject properties();
}
