package app.props;

/**
 * An undoable edit of a drawing: shapes inserted or deleted.
 */
public class PlotGroup
{
	public static PlotGroup getInsDelShapeEdit(ShapeOptions view, int nameId)
	{
		throw new UnsupportedOperationException("not joined yet");
	}
}
