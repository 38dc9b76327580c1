package com.mirafen;

/**
 * The position of a drawing object in points: left, top, right and bottom.
 */
public class GRObjectPos
{
	/**
	 * Set once in the constructor and kept as given; the corners are not reordered or checked.
	 */
	private final double m_x1, m_y1, m_x2, m_y2;

	public GRObjectPos(double x1, double y1, double x2, double y2)
	{
		m_x1 = x1;
		m_y1 = y1;
		m_x2 = x2;
		m_y2 = y2;
	}

	public double getX1()
	{
		return m_x1;
	}

	public double getY1()
	{
		return m_y1;
	}

	public double getX2()
	{
		return m_x2;
	}

	public double getY2()
	{
		return m_y2;
	}
}
