package numeric;

import java.awt.geom.Line2D;
import java.math.BigDecimal;

/**
 * Number helpers for the parsers: exact decimal scaling and the test of a usable result.
 */
public final class DoubleMath
{
	private DoubleMath()
	{
	}

	// mantissa * 10^exponent, rounded once to the nearest double.
	public static double pow10(long mantissa, int exponent)
	{
		return BigDecimal.valueOf(mantissa).scaleByPowerOfTen(exponent).doubleValue();
	}

	// NaN and the infinities are no cell values.
	public static boolean isValidNumber(double value)
	{
		return !Double.isNaN(value) && !Double.isInfinite(value);
	}
	/**
	 * Whether (x, y) lies on the segment from (x1, y1) to (x2, y2), within LINE_SLOP pixels of it:
	 * the hit test of a shape's outline.
	 */
	public static boolean isPointOnLine(int x1, int y1, int x2, int y2, int x, int y)
	{
		return Line2D.ptSegDist(x1, y1, x2, y2, x, y) <= LINE_SLOP;
	}

	/**
	 * Whether (x, y) lies on the polygon of the first n points: on its outline (within LINE_SLOP),
	 * or, unless bOutlineOnly, inside it (even-odd rule).
	 */
	public static boolean isPointOnPolygon(int[] xs, int[] ys, int n, int x, int y, boolean bOutlineOnly)
	{
		for (int i = 0; i < n; i++)
		{
			int j = (i + 1) % n;
			if (isPointOnLine(xs[i], ys[i], xs[j], ys[j], x, y))
				return true;
		}
		if (bOutlineOnly)
			return false;
		boolean inside = false;
		for (int i = 0, j = n - 1; i < n; j = i++)
			if ((ys[i] > y) != (ys[j] > y) && x < (double) (xs[j] - xs[i]) * (y - ys[i]) / (ys[j] - ys[i]) + xs[i])
				inside = !inside;
		return inside;
	}

	/** The nearest whole number, halves rounded up (2.5 gives 3, -2.5 gives -2). */
	public static int round5(double value)
	{
		return (int) Math.floor(value + 0.5);
	}

	public static int min(int a, int b)
	{
		return Math.min(a, b);
	}

	public static int max(int a, int b)
	{
		return Math.max(a, b);
	}

	/** How far from a line a click still hits it, in pixels. */
	public static final int LINE_SLOP = 2;

	/** The little-endian IEEE double in the eight bytes at offset. */
	public static double bytesToDouble(byte[] b, int offset) {
		long v = 0;
		for (int i = 7; i >= 0; i--)
			v = v << 8 | (b[offset + i] & 255);
		return Double.longBitsToDouble(v);
	}
}
