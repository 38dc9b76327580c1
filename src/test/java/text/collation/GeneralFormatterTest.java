package text.collation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class GeneralFormatterTest
{
	private static final CollationElement DOT = new CollationElement('.', WeightTable.getWeightTable(null));

	private static String general(double v, int shortcut, boolean thai)
	{
		FormatBuffer b = new FormatBuffer();
		GeneralFormatter f = new GeneralFormatter(b, new DigitWriter());
		f.beginGeneral(v, (short) shortcut, 0);
		f.finishGeneral(DOT, thai);
		return new String(b.m_chars, 0, b.m_nLength);
	}

	@Test
	void formatsElevenDigitsOrExponent()
	{
		assertEquals("-1234.5", general(-1234.5, 0, false));
		assertEquals("0.333333333", general(1.0 / 3, 0, false));
		assertEquals("1.23457E+11", general(123456789012.0, 0, false));
	}

	@Test
	void layoutBranches()
	{
		assertEquals("2", general(-2, 3, false));
		assertEquals("0", general(0, 0, false));
		assertEquals("0.3", general(0.1 + 0.2, 0, false));
		assertEquals("66.66666667", general(200.0 / 3, 0, false));
		assertEquals("1234567891", general(1234567890.5, 0, false));
		assertEquals("12345678901", general(12345678901.0, 0, false));
		assertEquals("1E+11", general(99999999999.7, 0, false));
		assertEquals("0.0001", general(0.0001, 0, false));
		assertEquals("1.23457E-05", general(0.0000123456789, 0, false));
		assertEquals("1.2346E-100", general(1.23456789012E-100, 0, false));
		assertEquals("-\u0e51\u0e52.\u0e55", general(-12.5, 0, true));
	}
}
