package text.collation;

/**
 * Orders strings of a group: char by char, by parse weight (which folds case) when case is
 * ignored, and the shorter string first when one is the start of the other.
 */
public class StringComparator
{
	private final WeightTable m_wt;

	public StringComparator(CollationSpec group)
	{
		m_wt = WeightTable.getWeightTable(group);
	}

	public int compare(char[] a, int na, char[] b, int nb, boolean ignoreCase)
	{
		for (int i = 0; i < na && i < nb; i++)
		{
			// The mask reads each weight's low 16 bits as unsigned, so weights above 32767 do not
			// turn negative and sort first.
			int d = ignoreCase ? (m_wt.getParseWeight(a[i]) & 0xffff) - (m_wt.getParseWeight(b[i]) & 0xffff) : a[i] - b[i];
			if (d != 0)
				return d < 0 ? -1 : 1;
		}
		// Equal up to the shorter length means the shorter sorts first, e.g. "ab" before "abc".
		// Only na and nb chars are compared, not the whole arrays.
		return Integer.compare(na, nb);
	}
}
