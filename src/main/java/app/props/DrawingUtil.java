package app.props;

import R.CopyContext;
import R.Sheet;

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
		// The sheet of dst is passed first and the sheet of src second.
		CopyContext result = new CopyContext(Sheet.fromDrawingClient(dst.getClient()), Sheet.fromDrawingClient(src.getClient()));
		// Maps src's drawing, group and client onto dst's, so that what the copied shapes refer to
		// lands in dst.
		MsoColors.initCopyInfo(result, src, dst);
		return result;
	}
}
