package text.collation;

/**
 * The text of a formula as it was entered, before the formula engine reads it.
 */
public class FormulaText
{
	private final String m_text;

	public FormulaText(String text)
	{
		// The text is kept exactly as given, with no trimming, and toString returns it unchanged.
		m_text = text;
	}

	@Override
	public String toString()
	{
		return m_text;
	}
}
