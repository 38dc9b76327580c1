package text.collation;

import java.util.BitSet;

/**
 * Base of the weight tables: one parse weight for each UTF-16 char. init gives a letter the weight
 * of its upper case and any other char its own code, then applies the rules that a subclass adds
 * in addIgnorableRanges:
 * a range rule lists the weights of the range's chars in order, a rule is a run of char-weight
 * pairs, and a trailing rule lists chars that combine with the char before them, as the Unicode
 * marks do.
 */
public abstract class CollationBase extends LocaleObject
{
	/**
	 * One weight per UTF-16 code unit, so any char indexes the table directly. Weights above
	 * 0x7FFF are stored negative, which is why the lookups below mask with 0xffff.
	 */
	private final short[] m_weights = new short[0x10000];
	private final BitSet m_trailing = new BitSet();

	protected CollationBase()
	{
		super(getObjType());
	}

	// The type under which the tables are kept in the CollationSpec cache.
	public static int getObjType()
	{
		return 1;
	}

	public void init(int locale)
	{
		m_lcid = m_lcidUI = locale;
		for (int ch = 0; ch < m_weights.length; ch++)
			m_weights[ch] = (short) Character.toUpperCase((char) ch);
		// Cleared before the rules run, so a second init for another locale keeps no trailing
		// marks from the first.
		m_trailing.clear();
		addIgnorableRanges();
	}

	protected abstract void addIgnorableRanges();

	protected void addRangeRule(char first, char last, String rule)
	{
		// Stops at the shorter of the rule and the range, and chars past the rule keep their
		// weight. With first 'a', last 'c' and rule "xy", only a and b change.
		for (int i = 0; i < rule.length() && first + i <= last; i++)
			m_weights[first + i] = (short) rule.charAt(i);
	}

	protected void addRule(String rule)
	{
		// A trailing odd char has no weight to pair with and is ignored.
		for (int i = 0; i + 1 < rule.length(); i += 2)
			m_weights[rule.charAt(i)] = (short) rule.charAt(i + 1);
	}

	protected void addTrailingRule(String rule)
	{
		for (int i = 0; i < rule.length(); i++)
			m_trailing.set(m_weights[rule.charAt(i)] & 0xffff);
	}

	public short getParseWeight(char ch)
	{
		return m_weights[ch];
	}

	public boolean isDigit(short weight)
	{
		// Only the ASCII digits count.
		return weight >= '0' && weight <= '9';
	}

	public boolean isLetter(short weight)
	{
		return Character.isLetter((char) weight);
	}

	public boolean isLetterOrDigit(short weight)
	{
		return isLetter(weight) || isDigit(weight);
	}

	// A char that joins a name or number with its neighbour: a letter, a digit or '_'.
	public boolean isSymbol(short weight)
	{
		return weight == '_' || Character.isLetterOrDigit((char) weight);
	}

	public boolean isCombiningChar(short weight)
	{
		int type = Character.getType((char) weight);
		// The mask maps a negative short back to its char code before the lookup.
		return m_trailing.get(weight & 0xffff) || type == Character.NON_SPACING_MARK
			|| type == Character.ENCLOSING_MARK || type == Character.COMBINING_SPACING_MARK;
	}
}
