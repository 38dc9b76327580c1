package app.props;

import app.graphics.Brush;

/**
 * A pattern brush as the drawing format keeps it: its pattern is the preset pattern index
 * (0 to 47) of the shape's fill.
 */
public class FillBrush extends Brush
{
	private final int m_nMsoFillType;

	/**
	 * msoFillType is kept as given, and the brush is always a pattern brush.
	 */
	public FillBrush(int msoFillType)
	{
		super(ePattern);
		m_nMsoFillType = msoFillType;
	}

	public int msofillType()
	{
		return m_nMsoFillType;
	}
}
