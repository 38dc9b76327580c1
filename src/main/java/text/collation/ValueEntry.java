package text.collation;

import java.util.Arrays;
import java.util.List;

/**
 * One computed value of a formula: a number or an error (held as the file formats' code, like
 * CellValue's errors).
 */
public class ValueEntry
{
	/** The file formats' codes of the errors in order #NULL! #DIV/0! #VALUE! #REF! #NAME? #NUM! #N/A. */
	public static final List<Integer> s_codes = Arrays.asList(0, 7, 15, 23, 29, 36, 42);

	private double m_value;
	/**
	 * -1 means no error; setValue clears any error back to -1.
	 */
	private int m_error = -1;

	public void setValue(double v)
	{
		m_value = v;
		m_error = -1;
	}

	/** Sets the error of that place in the order above (4 is #NAME?). */
	public void setError(int index)
	{
		// The index counts from 0: 0 is #NULL!, 4 gives code 29. Outside 0..6 throws
		// IndexOutOfBoundsException.
		m_error = s_codes.get(index);
	}

	public double getValue()
	{
		return m_value;
	}

	/** The text of an error counted from 1 in the order above (5 is #NAME?); 0 is no error. */
	public static String getValueErrorToken(short code, CollationSpec group, int lcid)
	{
		// Counts from 1, unlike setError: 5 gives code 29. Zero or negative gives ""; above 7
		// throws.
		return code <= 0 ? "" : CellValue.errorText(s_codes.get(code - 1));
	}
}
