package R;

/**
 * A rectangular cell range, rows 0 to 1048575 and columns 0 to 16383, read-only to its users;
 * Area is the form that can be changed.
 */
public class RangeRef2
{
	public static final int MAX_ROW = 1048575;
	public static final int MAX_COL = 16383;

	/**
	 * Corners are inclusive and 0-based. Nothing here orders or clips them; the counts and tests
	 * below take row1 <= row2 and col1 <= col2.
	 */
	protected int m_row1;
	protected int m_col1;
	protected int m_row2;
	protected int m_col2;

	public RangeRef2()
	{
	}

	public RangeRef2(int row1, int col1, int row2, int col2)
	{
		m_row1 = row1;
		m_col1 = col1;
		m_row2 = row2;
		m_col2 = col2;
	}

	public int getRow1()
	{
		return m_row1;
	}

	public int getCol1()
	{
		return m_col1;
	}

	public int getRow2()
	{
		return m_row2;
	}

	/** Whether the range is one cell. */
	public boolean isSingleCell()
	{
		return m_row1 == m_row2 && m_col1 == m_col2;
	}

	public int getCol2()
	{
		return m_col2;
	}

	/** Covers every row of its columns, like "B:C". */
	public boolean isWholeCols()
	{
		return m_row1 == 0 && m_row2 == MAX_ROW;
	}

	/** Covers every column of its rows, like "2:3". */
	public boolean isWholeRows()
	{
		return m_col1 == 0 && m_col2 == MAX_COL;
	}

	public boolean isWholeSheet()
	{
		return isWholeCols() && isWholeRows();
	}

	public int getNrRows()
	{
		// Inclusive: rows 3 to 5 give 5 - 3 + 1 = 3.
		return m_row2 - m_row1 + 1;
	}

	public int getNrCols()
	{
		return m_col2 - m_col1 + 1;
	}

	public boolean isSingleRow()
	{
		return m_row1 == m_row2;
	}

	public boolean isSingleCol()
	{
		return m_col1 == m_col2;
	}

	/** Whether the range's rows lie within row1 to row2. */
	public boolean isWithinRows(int row1, int row2)
	{
		return m_row1 >= row1 && m_row2 <= row2;
	}

	public boolean isWithinCols(int col1, int col2)
	{
		return m_col1 >= col1 && m_col2 <= col2;
	}

	public boolean contains(int row, int col)
	{
		return row >= m_row1 && row <= m_row2 && col >= m_col1 && col <= m_col2;
	}

	@Override
	public boolean equals(Object o)
	{
		// Any subclass with the same four corners compares equal, matching hashCode.
		if (!(o instanceof RangeRef2))
			return false;
		RangeRef2 r = (RangeRef2)o;
		return r.m_row1 == m_row1 && r.m_col1 == m_col1 && r.m_row2 == m_row2 && r.m_col2 == m_col2;
	}

	@Override
	public int hashCode()
	{
		// Built from the same four fields as equals, so equal ranges hash alike.
		return ((m_row1 * 31 + m_col1) * 31 + m_row2) * 31 + m_col2;
	}
}
