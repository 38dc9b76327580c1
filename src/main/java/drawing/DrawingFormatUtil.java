package drawing;

import app.props.ShapeBase;

/**
 * Maps the line and fill codes of the GRObject API to and from the shape properties.
 */
public final class DrawingFormatUtil
{
	private DrawingFormatUtil()
	{
	}

	public static short getGRObjectPenStyle(ShapeBase shape)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public static int getGRObjectPenWeight(ShapeBase shape)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public static short getGRObjectPattern(ShapeBase shape)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public static void setDrawingPenStyle(ShapeBase shape, short style)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public static void setDrawingPenWeight(ShapeBase shape, int weight)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public static void setDrawingPattern(ShapeBase shape, short pattern)
	{
		throw new UnsupportedOperationException("not joined yet");
	}
}
