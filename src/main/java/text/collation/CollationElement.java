package text.collation;

/**
 * One char of the locale's syntax (a separator or a sign) with its parse weight, which the parsers
 * compare against.
 */
public class CollationElement
{
	public final char m_ch;
	public final short m_nWeight;

	public CollationElement(char ch, CollationBase table)
	{
		m_ch = ch;
		// Read once here, so a later init of the table does not change the element.
		m_nWeight = table.getParseWeight(ch);
	}
}
