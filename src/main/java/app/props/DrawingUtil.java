package app.props;

import R.CopyContext;

/**
 * Helpers for copying between drawings.
 */
public final class DrawingUtil
{
	private DrawingUtil()
	{
	}

	/** The copy context for copying the shapes of src into dst. */
	public static CopyContext getCopyInfo(ShapeContainer src, ShapeContainer dst)
	{
		throw new UnsupportedOperationException("not joined yet");
	}
}
