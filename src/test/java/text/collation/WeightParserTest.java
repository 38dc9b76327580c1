/*
 * Exercises WeightParser on short strings: numbers with given grouping and decimal separators,
 * token and hex matching, substrings, case-insensitive comparison by collation weight, and
 * WeightTable caching.
 */
package text.collation;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class WeightParserTest
{
	private final WeightParser p = new WeightParser(new CollationSpec());

	private boolean number(String s)
	{
		p.init(s);
		// ',' acts as the grouping separator and '.' as the decimal point; on success m_nDouble
		// holds the value.
		return p.clipDouble((short) ',', (short) '.');
	}

	@Test
	void readsNumbersAndRefusesBadOnes()
	{
		assertTrue(number("1,234.5E2"));
		assertEquals(123450, p.m_nDouble);
		assertEquals(0, p.getNrCharsLeft());
		// A second decimal point rejects the whole string and leaves m_nNext at 0.
		assertFalse(number("1.2.3"));
		assertEquals(0, p.m_nNext);
	}

	@Test
	void numberRules()
	{
		assertTrue(number(" -.5e1"));
		assertEquals(-5, p.m_nDouble);
		// A comma without a full three-digit group after it ends the number after "1", leaving
		// m_nNext at 1.
		assertTrue(number("1,23"));
		assertEquals(1, p.m_nNext);
		// Each must fail: trailing letters or symbols, a combining accent, an exponent with no
		// digits, one too large for a double, and a full-width digit.
		for (String s : new String[] { "12a", "3!", "4:", "5_", "6\u0301", "1E+", "1E400", "\uff11" })
		{
			assertFalse(number(s), s);
			assertEquals(0, p.m_nNext, s);
		}
	}

	@Test
	void tokensAndStringsCompareByWeight()
	{
		p.init("Sum(x)");
		// "SU" stops short of the whole word "Sum", so it does not match; "SUM" matches despite
		// the different case.
		assertFalse(p.clipToken("SU"));
		assertTrue(p.clipToken("SUM"));
		p.init("abc");
		WeightParser q = new WeightParser(new CollationSpec());
		q.init("ABC");
		assertTrue(p.equalsSafeIgnoreCase(q));
		// é and E differ even when case is ignored, so accents change the weight.
		q.init("\u00e9");
		p.init("E");
		assertFalse(p.equalsSafeIgnoreCase(q));
	}

	@Test
	void hexAtEndAndSubstrings()
	{
		p.init("1f");
		assertTrue(p.clipHex());
		assertEquals(31, p.m_nInt);
		assertEquals(0, p.getNrCharsLeft());
		p.init("abcdef");
		assertEquals("cd", p.getString(2, 4));
	}

	@Test
	void tablesAreCachedAndFallBackToEnUs()
	{
		CollationSpec spec = new CollationSpec();
		assertSame(WeightTable.getWeightTable(spec), WeightTable.getWeightTable(spec));
		assertEquals(1415342, WeightTable.getWeightTable(null, 174).m_lcidUI);
	}
}
