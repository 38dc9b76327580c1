package pivot;

/**
 * A row and column that can be changed, such as the location of a pivot table.
 */
public class CellPosition
{
	private int m_row, m_col;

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

	public void setRow(int row)
	{
		m_row = row;
	}

	public void setCol(int col)
	{
		m_col = col;
	}
}
