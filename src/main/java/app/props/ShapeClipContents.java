package app.props;

import ui.ClipFlavor;

/**
 * Shapes cut or copied to the clipboard.
 */
public class ShapeClipContents
{
	public static final ClipFlavor eShapeFlavor = new ClipFlavor();

	final ShapeOptions m_view;

	public ShapeClipContents(ShapeOptions view)
	{
		m_view = view;
	}

	public void cut(ShapeOptions view)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void copy(ShapeOptions view)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void paste(ShapeOptions view)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public static void pasteImage(ShapeOptions view, byte[] image)
	{
		throw new UnsupportedOperationException("not joined yet");
	}
}
