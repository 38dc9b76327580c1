package app.props;

/**
 * The format of shapes (fill, line, font, alignment) read from a range and applied to it.
 */
public abstract class ShapeFormatImpl
{
	public void readFrom(ShapeRangeImpl range)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void applyTo(ShapeRangeImpl range)
	{
		throw new UnsupportedOperationException("not joined yet");
	}
}
