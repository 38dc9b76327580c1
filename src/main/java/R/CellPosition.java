package R;

/**
 * A cell's row and column (also named RowCol).
 */
public class CellPosition
{
	protected int m_row;
	protected int m_col;

	public CellPosition()
	{
	}

	public CellPosition(int row, int col)
	{
		m_row = row;
		m_col = col;
	}

	public int getRow()
	{
		return m_row;
	}

	public int getCol()
	{
		return m_col;
	}

	public void set(int row, int col)
	{
		m_row = row;
		m_col = col;
	}

	public void setRow(int row)
	{
		m_row = row;
	}

	public void setCol(int col)
	{
		m_col = col;
	}

	/** Whether the row is off the sheet (below 0 or past RangeRef2.MAX_ROW). */
	public boolean isRowInvalid()
	{
		// Row and column are checked independently of each other.
		return m_row < 0 || m_row > RangeRef2.MAX_ROW;
	}

	public boolean isColInvalid()
	{
		return m_col < 0 || m_col > RangeRef2.MAX_COL;
	}

	/** Moves down n rows (up when negative); returns the new row. */
	public int addRow(int n)
	{
		// There is no range check here; isRowInvalid tells whether the result went off the sheet.
		return m_row += n;
	}

	public int addCol(int n)
	{
		return m_col += n;
	}

	public int incRow()
	{
		return ++m_row;
	}

	public int incCol()
	{
		return ++m_col;
	}

	public int decRow()
	{
		return --m_row;
	}

	public int decCol()
	{
		return --m_col;
	}
}
