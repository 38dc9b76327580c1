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

	/**
	 * 0xRRGGBB of a drawing colour: a palette colour (flag 0x08000000 with the index in the low
	 * byte; 64 and 65 are the system text and window colours, 0 and 1 here), or a plain colour.
	 * Other kinds (system colours) give rgbDefault.
	 */
	public static int getRGB(ColorPalette palette, int msoColor, int rgbDefault)
	{
		// With no flag bits, or only 0x08, the value is either a plain colour (0x00332211 gives
		// 0x112233) or a palette index.
		if ((msoColor & 0xF7000000) == 0)
			return (msoColor & 0x08000000) == 0 ? flipRGB(msoColor & 0xFFFFFF)
				: paletteRGB(palette, msoColor & 0xFF, rgbDefault);
		// Flag 0x01 on its own also names a palette index in the low byte.
		if ((msoColor & 0x01000000) != 0 && (msoColor & 0xF6000000) == 0)
			return paletteRGB(palette, msoColor & 0xFF, rgbDefault);
		// Flag 0x02 on its own means the low three bytes are a plain colour.
		if ((msoColor & 0x02000000) != 0 && (msoColor & 0xF5000000) == 0)
			return flipRGB(msoColor & 0xFFFFFF);
		return rgbDefault;
	}

	private static int paletteRGB(ColorPalette palette, int index, int rgbDefault)
	{
		// 64 becomes 0 and 65 becomes 1.
		if (index == 64 || index == 65)
			index -= 64;
		// An index past the palette gives rgbDefault.
		return index < ColorPalette.getNumColors() ? palette.getRGB(index) : rgbDefault;
	}

	/** The drawing colour that names palette colour index. */
	public static int getMsoColor(ColorPalette palette, int index)
	{
		// This reverses paletteRGB: 0 gives 0x08000040, 1 gives 0x08000041, and 5 gives
		// 0x08000005.
		return 0x08000000 | (index == 0 || index == 1 ? index + 64 : index);
	}

	/** Maps the drawing src (its group and client) to dst, so that what a copy refers to lands in dst (itself when they are one). */
	public static void initCopyInfo(CopyContext context, ShapeContainer src, ShapeContainer dst)
	{
		context.setDstCopy(src, dst);
		context.setDstCopy(src.m_dgg, dst.m_dgg);
		// Clients are mapped only when both drawings have one.
		if (src.getClient() != null && dst.getClient() != null)
			context.setDstCopy(src.getClient(), dst.getClient());
	}

	public static Object clone(Object obj, CopyContext context)
	{
		return CopyUtil.clone(obj, context);
	}

	public static AutoShapeType getEAutoShape(short eShape)
	{
		return new AutoShapeType(eShape);
	}

	public static ShapeType getEShape(short eType)
	{
		return new ShapeType(eType);
	}
}
