package R;

import app.props.ClientAnchor;

import text.collation.CopyContext;

/**
 * Where a shape sits on a sheet: the cell of its top-left and of its bottom-right corner, each
 * with an offset inside the cell (m_nC1/m_nC2 in 1/1024 of the column width, m_nR1/m_nR2 in
 * 1/256 of the row height, as the file keeps them), and whether it moves or sizes with the cells.
 */
public class CellAnchor extends ClientAnchor
{
	private int m_row1;
	private int m_col1;
	private int m_row2;
	private int m_col2;
	/**
	 * These are offsets inside the corner cells. union compares them only when the cell indices
	 * are equal.
	 */
	public short m_nR1;
	public short m_nC1;
	public short m_nR2;
	public short m_nC2;

	public void setRow1(int row)
	{
		m_row1 = row;
	}

	public void setCol1(int col)
	{
		m_col1 = col;
	}

	public void setRow2(int row)
	{
		m_row2 = row;
	}

	public void setCol2(int col)
	{
		m_col2 = col;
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

	public int getCol2()
	{
		return m_col2;
	}

	/** Sets the corner cells (with no offsets inside them). */
	public void set(int col1, int row1, int col2, int row2)
	{
		m_col1 = col1;
		m_row1 = row1;
		m_col2 = col2;
		m_row2 = row2;
	}

	/** Takes the cells and offsets of src (the placement flags stay). */
	public void set(CellAnchor src)
	{
		m_row1 = src.m_row1;
		m_col1 = src.m_col1;
		m_row2 = src.m_row2;
		m_col2 = src.m_col2;
		m_nR1 = src.m_nR1;
		m_nC1 = src.m_nC1;
		m_nR2 = src.m_nR2;
		m_nC2 = src.m_nC2;
	}

	@Override
	public Object clone(CopyContext context)
	{
		CellAnchor copy = new CellAnchor();
		copy.m_row1 = m_row1;
		copy.m_col1 = m_col1;
		copy.m_row2 = m_row2;
		copy.m_col2 = m_col2;
		copy.m_nR1 = m_nR1;
		copy.m_nC1 = m_nC1;
		copy.m_nR2 = m_nR2;
		copy.m_nC2 = m_nC2;
		// Unlike set(CellAnchor), a clone also keeps the move and size flags.
		copy.m_bDontMove = m_bDontMove;
		copy.m_bDontSize = m_bDontSize;
		return copy;
	}

	/** The top-left corner goes to the upper and lefter one, the bottom-right to the lower and righter one. */
	@Override
	public void union(ClientAnchor other)
	{
		// other must be a CellAnchor; any other ClientAnchor throws ClassCastException.
		CellAnchor a = (CellAnchor) other;
		// The cell index decides first, and the offset only breaks a tie. Row 3 at offset 200 is
		// above row 4 at offset 0.
		if (a.m_row1 < m_row1 || a.m_row1 == m_row1 && a.m_nR1 < m_nR1)
		{
			m_row1 = a.m_row1;
			m_nR1 = a.m_nR1;
		}
		if (a.m_col1 < m_col1 || a.m_col1 == m_col1 && a.m_nC1 < m_nC1)
		{
			m_col1 = a.m_col1;
			m_nC1 = a.m_nC1;
		}
		if (a.m_row2 > m_row2 || a.m_row2 == m_row2 && a.m_nR2 > m_nR2)
		{
			m_row2 = a.m_row2;
			m_nR2 = a.m_nR2;
		}
		if (a.m_col2 > m_col2 || a.m_col2 == m_col2 && a.m_nC2 > m_nC2)
		{
			m_col2 = a.m_col2;
			m_nC2 = a.m_nC2;
		}
	}
}
