package R;

import drawing.ShapeAnchor;

/**
 * The public form of a shape's place on a sheet: its edges in points, and how it follows the cells.
 */
public class SheetShapeAnchor implements ShapeAnchor
{
	private double m_left, m_top, m_right, m_bottom;
	private EPlacement m_placement;

	/**
	 * The edges go through setPosition, so left 50 and right 10 are kept as left 10 and right 50,
	 * and likewise top and bottom. The placement is stored as given.
	 */
	public SheetShapeAnchor(double left, double top, double right, double bottom, EPlacement placement)
	{
		setPosition(left, top, right, bottom);
		m_placement = placement;
	}

	public double getLeft()
	{
		return m_left;
	}

	public double getTop()
	{
		return m_top;
	}

	public double getRight()
	{
		return m_right;
	}

	public double getBottom()
	{
		return m_bottom;
	}

	public EPlacement getPlacementStyle()
	{
		return m_placement;
	}

	public void setPlacementStyle(EPlacement style)
	{
		m_placement = style;
	}

	/** The edges are put in order, so left is never past right nor top below bottom. */
	public void setPosition(double left, double top, double right, double bottom)
	{
		m_left = Math.min(left, right);
		m_right = Math.max(left, right);
		m_top = Math.min(top, bottom);
		m_bottom = Math.max(top, bottom);
	}
}
