package com.mirafen;

/**
 * A cell of the public API: its row and column.
 */
public class CellRef
{
	private final int m_row;
	private final int m_col;

	/**
	 * Row and column are kept as given, without range checks.
	 */
	public CellRef(int pane, int row, int col)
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
}
