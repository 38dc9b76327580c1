package app.swing;

import app.graphics.Margins;
import app.graphics.ShapeContext;
import app.props.PropertyTable;
import app.props.ShapeSpec;

/**
 * The key of a cached shape adapter: the preset or spec and the context it is drawn in.
 */
public class ShapeKey
{
	/** The preset kind for a preset shape (0 rectangle, 1 ellipse, 2 line, 3 rectangle), else 0. */
	public int shapeType;
	private PropertyTable m_spec;
	private Margins m_bounds;

	public ShapeKey()
	{
	}

	/** A preset shape: its kind, its geometry properties and its bounds. */
	public ShapeKey(int eShape, PropertyTable spec, Margins bounds)
	{
		this(spec, bounds);
		// Set after this(spec, bounds); the two-argument form leaves 0, the value of a rectangle
		// preset.
		shapeType = eShape;
	}

	public ShapeKey(PropertyTable spec, Margins bounds)
	{
		m_spec = spec;
		m_bounds = bounds;
	}

	/** The geometry properties (set 320) decide with the kind and the bounds. */
	@Override
	public boolean equals(Object other)
	{
		if (!(other instanceof ShapeKey))
			return false;
		ShapeKey key = (ShapeKey) other;
		// Needs m_bounds and m_spec set; a key from the empty constructor throws
		// NullPointerException here.
		return key.shapeType == shapeType && key.m_bounds.left == m_bounds.left && key.m_bounds.top == m_bounds.top
			&& key.m_bounds.right == m_bounds.right && key.m_bounds.bottom == m_bounds.bottom
			&& key.m_spec.equalsSet(m_spec, (short) 320);
	}

	@Override
	public int hashCode()
	{
		// Built only from what equals compares, so equal keys hash alike; ^ binds loosest and
		// takes the whole product.
		return (shapeType * 31 + m_bounds.getWidth()) * 31 + m_bounds.getHeight() ^ m_spec.getHashCode((short) 320);
	}

	public void set(int eShape, ShapeSpec spec, ShapeContext ctx)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void set(ShapeSpec spec, ShapeContext ctx)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void clear()
	{
		throw new UnsupportedOperationException("not joined yet");
	}
}
