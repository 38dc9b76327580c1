package R;

/**
 * A source range of a consolidation: its rows and columns and the sheet or file it is on (null
 * for the current sheet).
 */
public class ConsolidatedRange {
	public final int m_nRow1, m_nRow2, m_nCol1, m_nCol2;
	public String m_name;

	/**
	 * Arguments run row1, row2, col1, col2, not in row and column pairs.
	 */
	public ConsolidatedRange(int row1, int row2, int col1, int col2) {
		m_nRow1 = row1;
		m_nRow2 = row2;
		m_nCol1 = col1;
		m_nCol2 = col2;
	}
}
