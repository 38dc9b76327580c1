/*
 * Reads and writes a drawing shape's line properties through its ShapeBase, converting weight
 * between stored EMUs and twips and colour between the stored value and the book's palette; each
 * setter calls invalidate after storing.
 */
package drawing;

import app.graphics.ColorPalette;
import app.props.MsoColors;
import app.props.ShapeBase;

import text.collation.ShortEnum;

/**
 * The line of a drawing shape: dash style (property 462), weight in twips (459, in EMUs), colour
 * as a palette index (448) and visibility (508).
 */
public class ShapeLine
{
	private final ShapeBase m_shape;

	public ShapeLine(ShapeBase shape)
	{
		m_shape = shape;
	}

	public ShortEnum getDashStyle()
	{
		return new ShortEnum((short) m_shape.getInt((short) 462));
	}

	public double getWeight()
	{
		// Stored EMUs become twips at 635 per twip: 12700 gives 20.0.
		return m_shape.getInt((short) 459) / 635.0;
	}

	public int getForeColor()
	{
		ColorPalette pal = m_shape.m_dg.m_dgg.m_client.getPalette();
		// Resolves the stored value to RGB against the book's palette, then to an index of that
		// palette.
		return pal.asPaletteIndex(MsoColors.getRGB(pal, m_shape.getInt((short) 448), 0));
	}

	public void setVisible(boolean visible)
	{
		m_shape.putBool((short) 508, visible);
		m_shape.invalidate();
	}

	public void setWeight(double weight)
	{
		// Rounds to whole EMUs: a weight of 1.5 gives 952.5, stored as 953.
		m_shape.putInt((short) 459, (int) Math.round(weight * 635));
		m_shape.invalidate();
	}

	public void setForeColor(int color)
	{
		m_shape.putInt((short) 448, MsoColors.getMsoColor(m_shape.m_dg.m_dgg.m_client.getPalette(), color));
		m_shape.invalidate();
	}
}
