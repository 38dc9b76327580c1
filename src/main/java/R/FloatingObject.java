package R;

import props.PropertyHolder;
import text.collation.ChartElement;
import text.EnumBase;

/**
 * Floating objects are placed over the grid.
 * 
 * 
 */
public interface FloatingObject extends PropertyHolder
{
	/** free floating placement style. */
	public final static EPlacement eFreeFloating  = new EPlacement();
	
	/** Move placement style. */
	public final static EPlacement eMove  = new EPlacement();
	
	/** Move and size placement style. */
	public final static EPlacement eMoveAndSize  = new EPlacement();
	
	/**
	 * Placement style.
	 *  
	 */
	final static class EPlacement extends EnumBase
	{ 
 
	}

	/**
	 * Get the left side in points.
	 * 
	 */
	public abstract double getLeft();

	/**
	 * Placement style 
	 * 
	 */
	public EPlacement getPlacementStyle();
	
	/**
	 * Get the right side in points.
	 * 
	 */
	public abstract double getRight();

	/**
	 * Get the top in points
	 * 
	 */
	public abstract double getTop();

	/**
	 * Get the bottom side in points.
	 * 
	 */
	public abstract double getBottom();

	/**
	 * Set a new placement style. 
	 * 
	 * @param style_
	 * 
	 */
	public void setPlacementStyle( EPlacement style_ );

	/**
	 * Set object position.
	 * 
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 * 
	 */
	public void setPosition( double left, double top, 
		double right, double bottom ) throws ChartElement;
}
