package numeric;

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
}
