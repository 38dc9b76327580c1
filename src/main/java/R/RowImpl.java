package R;

import java.util.Arrays;

/**
 * One row of a sheet's cell storage: its entries by column, null where a cell is empty.
 */
public class RowImpl {
	/**
	 * One shared empty array, so a new row allocates nothing until a cell is set.
	 */
	private static final EntryMover[] s_none = new EntryMover[0];

	public final int m_nRow;
	public EntryMover[] m_cells = s_none;

	RowImpl(int row) {
		m_nRow = row;
	}

	/** Makes room for column col; unless exact, with spare room for the columns after it. */
	public void growCells(int col, boolean exact) {
		if (col >= m_cells.length)
			m_cells = Arrays.copyOf(m_cells, exact ? col + 1 : Math.min(Math.max(col + 1, m_cells.length * 2), 16384));
	}

	/** Makes room for column col, with spare room. */
	public void growCells(int col) {
		growCells(col, false);
	}

	/** The number of columns the row has room for. */
	public int getSize() {
		return m_cells.length;
	}

	/** Gives the row room for size columns (exact: no spare room). */
	public void setSize(int size, boolean exact) {
		if (size > 0)
			growCells(size - 1, exact);
	}

	public EntryMover getCell(int col) {
		return col < m_cells.length ? m_cells[col] : null;
	}

	/** The number of columns the row has room for (entries past it are empty). */
	public int getColCount() {
		return m_cells.length;
	}

	/** The last column holding an entry, or -1. */
	public int getLastCol() {
		int c = m_cells.length;
		// Scans from the end past the empty entries; a row with no entry gives -1.
		while (--c >= 0 && m_cells[c] == null) {
		}
		return c;
	}
}
