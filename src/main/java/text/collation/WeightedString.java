package text.collation;

/**
 * A string with the parse weight of each of its chars.
 */
public class WeightedString
{
	public char[] m_chars;
	public short[] m_weights;
}
