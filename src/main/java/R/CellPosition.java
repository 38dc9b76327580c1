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
}
