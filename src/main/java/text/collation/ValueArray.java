package text.collation;

/**
 * A literal block of values (rows of cells), as a chart series gives it instead of a reference.
 */
public class ValueArray {
	public CellValue[][] m_rows;

	public ValueArray(CellValue[][] rows) {
		m_rows = rows;
	}

	/** The width of the block: the length of its longest row. */
	public int getColCount() {
		int n = 0;
		// An empty block has width 0; rows may differ in length, and a null row throws.
		for (CellValue[] row : m_rows)
			n = Math.max(n, row.length);
		return n;
	}
}
