package app.props;

import app.graphics.ColorPalette;
import text.collation.CopyContext;
import text.collation.CopyUtil;

/**
 * Colours in the drawing format (blue in the high byte), and the shared helpers of the drawing
 * layer.
 */
public final class MsoColors
{
	private MsoColors()
	{
	}

	/** Swaps the red and blue bytes: 0x112233 becomes 0x332211 and back. */
	public static int flipRGB(int rgb)
	{
		return (rgb & 0xFF) << 16 | rgb & 0xFF00 | rgb >> 16 & 0xFF;
	}

	public static int getRGB(ColorPalette palette, int msoColor, int rgbDefault)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public static int getMsoColor(ColorPalette palette, int index)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public static void initCopyInfo(CopyContext context, ShapeContainer src, ShapeContainer dst)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public static Object clone(Object obj, CopyContext context)
	{
		return CopyUtil.clone(obj, context);
	}

	public static AutoShapeType getEAutoShape(short eShape)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public static ShapeType getEShape(short eType)
	{
		throw new UnsupportedOperationException("not joined yet");
	}
}
