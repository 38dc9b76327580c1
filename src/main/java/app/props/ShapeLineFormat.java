package app.props;

import app.graphics.PenFormat;

/**
 * The line of a drawn shape: style (1 to 4 draw no stroke), dashing, end cap, join and width in
 * twips.
 */
public class ShapeLineFormat implements PenFormat
{
	public int m_style;
	public int m_dashing;
	public int m_endCap;
	public int m_join;
	/**
	 * In twips, 20 to a point: 15 is three quarters of a point.
	 */
	public int m_widthTwips;

	public int getStyle()
	{
		return m_style;
	}

	public int getDashing()
	{
		return m_dashing;
	}

	public int getEndCapStyle()
	{
		return m_endCap;
	}

	public int getJoinStyle()
	{
		return m_join;
	}

	public int getWidthTwips()
	{
		return m_widthTwips;
	}
}
