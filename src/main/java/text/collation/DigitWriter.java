package text.collation;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * Splits a number into the digits of its integer part, its fraction and its exponent, then writes
 * them. The fixed form is used unless the integer part needs more than nDigits digits or, below 1,
 * the zeros after the point would take more room than an exponent ("0.00001" against "1E-05").
 */
public class DigitWriter
{
	public final StringBuilder integerDigits = new StringBuilder();
	public final StringBuilder fractionDigits = new StringBuilder();
	// The sign and at least two digits of the exponent; empty in the fixed form.
	public final StringBuilder exponentDigits = new StringBuilder();

	/**
	 * Converts the magnitude of value. nDigits: digit places of the fixed form, a 0 before the point
	 * not counted; nExpFraction: fraction digits of the mantissa in the exponent form; nMaxFraction:
	 * fraction digits of the fixed form at most; bTrim drops trailing fraction zeros down to
	 * nMinFraction. Halves round up; 0 leaves all three parts empty.
	 */
	public void doubleToDigits(double value, int nDigits, int nExpFraction, int nMaxFraction, boolean bTrim, int nMinFraction)
	{
		integerDigits.setLength(0);
		fractionDigits.setLength(0);
		exponentDigits.setLength(0);
		if (value == 0)
			return;
		BigDecimal d = BigDecimal.valueOf(Math.abs(value));
		// Decimal exponent of the leading digit. 1234.5 has precision 5 and scale 1, so exp is 3;
		// 0.00012 has precision 2 and scale 5, so exp is -4.
		int exp = d.precision() - d.scale() - 1;
		// Length of the exponent text: 'E', the sign and at least two digits, e.g. 4 for "E-05".
		int expLen = 2 + Math.max(2, Integer.toString(Math.abs(exp)).length());
		// Fraction places left after the integer digits, capped by nMaxFraction and never
		// negative. With nDigits 10, 123.456 keeps min(nMaxFraction, 7).
		BigDecimal fixed = d.setScale(Math.max(0, Math.min(nMaxFraction, nDigits - Math.max(exp + 1, 0))), RoundingMode.HALF_UP);
		// Exponent form when rounding made the integer part too long (999.9 with nDigits 3 and no
		// fraction places rounds to 1000), or when the zeros after the point, -exp - 1, are at
		// least expLen (0.00001 has 4 zeros against 4 for "E-05").
		if (fixed.precision() - fixed.scale() > nDigits || -exp - 1 >= expLen)
		{
			// Rounding to nExpFraction + 1 significant digits can carry into a new exponent (9.99
			// at one fraction digit becomes 10), so exp is taken again.
			BigDecimal m = d.round(new MathContext(nExpFraction + 1, RoundingMode.HALF_UP));
			exp = m.precision() - m.scale() - 1;
			// The unscaled digits are the mantissa without its point: the first goes before it,
			// the rest after.
			String text = m.unscaledValue().toString();
			integerDigits.append(text.charAt(0));
			fractionDigits.append(text, 1, text.length());
			while (fractionDigits.length() < nExpFraction)
				fractionDigits.append('0');
			exponentDigits.append(exp < 0 ? '-' : '+');
			if (Math.abs(exp) < 10)
				exponentDigits.append('0');
			exponentDigits.append(Math.abs(exp));
		}
		else
		{
			String text = fixed.toPlainString();
			int dot = text.indexOf('.');
			// A fixed value below 1 leaves the integer part empty; append writes the 0.
			if (!text.startsWith("0"))
				integerDigits.append(text, 0, (dot < 0) ? text.length() : dot);
			if (dot >= 0)
				fractionDigits.append(text, dot + 1, text.length());
		}
		// Runs on both forms, so trimming can also remove the exponent form's padding zeros.
		while (bTrim && fractionDigits.length() > nMinFraction && fractionDigits.charAt(fractionDigits.length() - 1) == '0')
			fractionDigits.setLength(fractionDigits.length() - 1);
	}

	// Writes 'E', the sign and the digits of the exponent.
	public void writeExponent(TextBuffer buffer)
	{
		buffer.append('E');
		append(buffer, exponentDigits);
	}

	// Writes the number, "0" for an empty integer part, with decimal as the decimal separator.
	public void append(TextBuffer buffer, CollationElement decimal)
	{
		// An empty integer part shows as 0, so 0.5 writes "0.5".
		if (integerDigits.length() == 0)
			buffer.append('0');
		append(buffer, integerDigits);
		if (fractionDigits.length() != 0)
			append(buffer.append(decimal.m_ch), fractionDigits);
		if (exponentDigits.length() != 0)
			writeExponent(buffer);
	}

	private static void append(TextBuffer buffer, CharSequence s)
	{
		for (int i = 0; i < s.length(); i++)
			buffer.append(s.charAt(i));
	}
}
