package R;

/**
 * Walks the entries of one sheet within a range (setRange; the whole sheet by default), row by
 * row, skipping empty cells. getFirst starts the walk and getNext goes on; m_cell, m_nRow and
 * m_nCol tell where it stands, m_nCol2 is the last column to visit in the current row.
 */
public class CellIteratorBase {
	public Sheet m_sheet;
	public RowImpl m_row;
	public EntryMover m_cell;
	public int m_nRow, m_nCol;
	public int m_nRow1, m_nCol1;
	public int m_nRow2 = 1048575, m_nCol2;
	private int m_nColLast = 16383;

	public void setRange(int row1, int col1, int row2, int col2) {
		m_nRow1 = row1;
		m_nCol1 = col1;
		m_nRow2 = row2;
		// The last column goes to m_nColLast. m_nCol2 is worked out again for each row as the
		// smaller of this and the row's length minus 1.
		m_nColLast = col2;
	}

	public void copy(CellIteratorBase other) {
		m_sheet = other.m_sheet;
		m_row = other.m_row;
		m_cell = other.m_cell;
		m_nRow = other.m_nRow;
		m_nCol = other.m_nCol;
		m_nRow1 = other.m_nRow1;
		m_nCol1 = other.m_nCol1;
		m_nRow2 = other.m_nRow2;
		m_nCol2 = other.m_nCol2;
		m_nColLast = other.m_nColLast;
	}

	public boolean getFirst() {
		// The walk starts one row above m_nRow1 so that the pre-increment in getNextRow lands on
		// it.
		m_nRow = m_nRow1 - 1;
		return getNextRow();
	}

	public boolean getNext() {
		// This needs a walk in progress: getFirst must have set m_row.
		while (m_nCol < m_nCol2)
			if ((m_cell = m_row.m_cells[++m_nCol]) != null)
				return true;
		return getNextRow();
	}

	/** Moves to the first entry of the next row that has one. */
	public boolean getNextRow() {
		// Rows past the sheet's last row are never read, and missing rows are skipped. At the end
		// m_cell is null.
		int last = Math.min(m_nRow2, m_sheet.getLastRow());
		while (++m_nRow <= last) {
			m_row = m_sheet.getRow(m_nRow);
			if (m_row == null)
				continue;
			m_nCol2 = Math.min(m_nColLast, m_row.m_cells.length - 1);
			for (m_nCol = m_nCol1; m_nCol <= m_nCol2; m_nCol++)
				if ((m_cell = m_row.m_cells[m_nCol]) != null)
					return true;
		}
		m_cell = null;
		return false;
	}
}
