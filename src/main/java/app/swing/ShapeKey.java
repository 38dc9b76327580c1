package app.swing;

import app.graphics.ShapeContext;
import app.props.ShapeSpec;

/**
 * The key of a cached shape adapter: the preset or spec and the context it is drawn in.
 */
public class ShapeKey
{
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
