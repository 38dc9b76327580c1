package com.mirafen;

/**
 * The position of a ShapeObj in points: left, top, right and bottom.
 */
public class ShapePos
{
	private final GRObjectPos m_pos;

	ShapePos(GRObjectPos pos)
	{
		// The position is kept as given; GRObjectPos cannot change, so these values stay fixed.
		m_pos = pos;
	}

	public double getLeft()
	{
		return m_pos.getX1();
	}

	public double getTop()
	{
		return m_pos.getY1();
	}

	public double getRight()
	{
		return m_pos.getX2();
	}

	public double getBottom()
	{
		return m_pos.getY2();
	}
}
