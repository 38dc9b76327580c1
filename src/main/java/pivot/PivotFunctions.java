package pivot;

import text.collation.EnumType;

import java.util.List;

/**
 * The summary functions of a data field, and how each one reduces a field's values.
 */
public final class PivotFunctions
{
	/**
	 * Not instantiable; holds only static members.
	 */
	private PivotFunctions()
	{
	}

	/** The 11 summary functions, in the order of the file formats. */
	public static final class EFunctionType extends EnumType
	{
		private final String m_caption;

		private EFunctionType(String caption)
		{
			m_caption = caption;
		}

		/** The word that names a data field: "Sum" of "Sum of Amount". */
		public String getCaption()
		{
			return m_caption;
		}

		/**
		 * eCount and eCountNums share the caption "Count", so their default names read the same.
		 */
		public static final EFunctionType eSum = new EFunctionType("Sum"), eCount = new EFunctionType("Count"),
			eAverage = new EFunctionType("Average"), eMax = new EFunctionType("Max"), eMin = new EFunctionType("Min"),
			eProduct = new EFunctionType("Product"), eCountNums = new EFunctionType("Count"),
			eStdDev = new EFunctionType("StdDev"), eStdDevp = new EFunctionType("StdDevp"),
			eVar = new EFunctionType("Var"), eVarp = new EFunctionType("Varp");

		/**
		 * The position here is the stored value fromValue reads. Reordering changes what saved
		 * values mean.
		 */
		private static final EFunctionType[] s_all = { eSum, eCount, eAverage, eMax, eMin, eProduct, eCountNums,
			eStdDev, eStdDevp, eVar, eVarp };

		/** The function of a value (0 Sum .. 10 Varp). */
		public static EFunctionType fromValue(int value)
		{
			// A value outside 0..10 throws ArrayIndexOutOfBoundsException.
			return s_all[value];
		}
	}

	/** The #DIV/0! error of the file formats. */
	public static final int eDivZero = 7;

	/** The #REF!, #NUM! and #N/A errors of the file formats. */
	public static final int eRef = 23, eNum = 36, eNA = 42;

	/**
	 * Summarizes values (Double, String, Boolean; null for an empty cell): a Double, or an Integer
	 * holding the error code when the function has no result (Average of nothing, StdDev of one).
	 * Count counts the non-empty values; the other functions use the numbers only.
	 */
	public static Object compute(EFunctionType f, List<Object> values)
	{
		int count = 0, nums = 0;
		// Max and min start at the infinities so the first number replaces them. The product
		// starts at 1.
		double sum = 0, sumSq = 0, max = Double.NEGATIVE_INFINITY, min = Double.POSITIVE_INFINITY, product = 1;
		for (Object v : values)
		{
			if (v == null)
				continue;
			count++;
			// Strings and Booleans only raise count, so they matter to Count alone.
			if (v instanceof Double)
			{
				double d = (Double) v;
				nums++;
				sum += d;
				sumSq += d * d;
				max = Math.max(max, d);
				min = Math.min(min, d);
				product *= d;
			}
		}
		if (f == EFunctionType.eCount)
			return (double) count;
		if (f == EFunctionType.eCountNums)
			return (double) nums;
		if (f == EFunctionType.eSum)
			return sum;
		// With no numbers, Max, Min and Product give 0, not an infinity or 1.
		if (f == EFunctionType.eMax)
			return nums == 0 ? 0.0 : max;
		if (f == EFunctionType.eMin)
			return nums == 0 ? 0.0 : min;
		if (f == EFunctionType.eProduct)
			return nums == 0 ? 0.0 : product;
		if (f == EFunctionType.eAverage)
			return nums == 0 ? (Object) eDivZero : sum / nums;
		boolean sample = f == EFunctionType.eStdDev || f == EFunctionType.eVar;
		// Sample functions divide by nums - 1. For 2 and 4: sum 6, sumSq 20, 20 - 36/2 = 2, so Var
		// = 2 and Varp = 1.
		int n = sample ? nums - 1 : nums;
		// No numbers, or a single one for StdDev or Var, leaves no divisor.
		if (n <= 0)
			return eDivZero;
		// Clamped at 0 so rounding cannot give a small negative variance, whose square root would
		// be NaN.
		double var = Math.max(0, (sumSq - sum * sum / nums) / n);
		return f == EFunctionType.eVar || f == EFunctionType.eVarp ? var : Math.sqrt(var);
	}
}
