package app.swing;

import app.graphics.ShapeContext;
import app.props.ShapeAdapter;
import app.props.ShapeSpec;

/**
 * A shape's outline made into a Java2D shape, cached by its ShapeKey.
 */
public class ShapeAdapterImpl implements ShapeAdapter
{
	public ShapeAdapterImpl(ShapeSpec spec, ShapeContext ctx)
	{
		throw new UnsupportedOperationException("not joined yet");
	}
}
