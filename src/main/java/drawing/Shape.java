package drawing;

import app.props.ShapeBase;

/**
 * A drawing shape as the line format reads and writes it.
 */
public class Shape
{
	private final ShapeBase m_shape;

	public Shape(ShapeBase shape)
	{
		m_shape = shape;
	}

	/**
	 * Each call makes a new ShapeLine over the same shape, so changes through any of them reach
	 * the shape.
	 */
	public ShapeLine line()
	{
		return new ShapeLine(m_shape);
	}
}
