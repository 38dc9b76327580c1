package app.graphics;

/**
 * The fill of a drawing shape as its writer reads it: automatic until set, else a brush with a
 * foreground and a background colour.
 */
public class FillFormat
{
	private Brush m_brush;
	private int m_nForeColor;
	/**
	 * White until set; setSolid leaves it as it is.
	 */
	private int m_nBackColor = 0xFFFFFF;
	private int m_nTransparency;

	public boolean isAuto()
	{
		return m_brush == null;
	}

	/** A solid fill of color, transparency 0 (opaque) to 100. */
	public void setSolid(int color, int transparency)
	{
		m_brush = new Brush(Brush.eSolid);
		m_nForeColor = color;
		// Only setSolid sets the transparency; set keeps the previous one.
		m_nTransparency = transparency;
	}

	/** A fill of brush (hollow, solid or a pattern) in color over back. */
	public void set(Brush brush, int color, int back)
	{
		// A null brush makes the fill automatic again.
		m_brush = brush;
		m_nForeColor = color;
		m_nBackColor = back;
	}

	/** The brush; null while the fill is automatic. */
	public Brush getBrush()
	{
		return m_brush;
	}

	public int getForeColor()
	{
		return m_nForeColor;
	}

	public int getBackColor()
	{
		return m_nBackColor;
	}
}
