/*
 * Iterates the non-null cells of sheets m_nSheet1 to m_nSheet2 (0 to 32767 by default), row by row
 * within each sheet.
 */
package R;

public class SheetCellIterator extends CellIteratorBase {
	public Workbook m_book;
	public int m_nSheet;
	public int m_nSheet1;
	public int m_nSheet2;

	public SheetCellIterator(Workbook book) {
    	m_book = book;
    	m_nSheet1 = 0;
    	m_nSheet2 = 32767;
    }

	public void copy(SheetCellIterator other) {
    	super.copy(other);
    	m_book = other.m_book;
    	m_nSheet = other.m_nSheet;
    	m_nSheet1 = other.m_nSheet1;
    	m_nSheet2 = other.m_nSheet2;
    }

	@Override
	public boolean getFirst() {
    	m_nSheet = m_nSheet1 - 1;
    	return getNextSheet();
    }

	@Override
	public final boolean getNext() {
    	while(m_nCol < m_nCol2)
    	{
			// Rest of the current row first, then the next row, then the next sheet.
			if((m_cell = m_row.m_cells[++m_nCol]) != null)
	    		return true;
    	}
    	return getNextRow() || getNextSheet();
    }

	public boolean getNextSheet() {
    	// Stops at the first index with no sheet; sheets whose base getFirst finds nothing are
    	// skipped.
    	while(++m_nSheet <= m_nSheet2 && (m_sheet = m_book.getSheetImpl(m_nSheet)) != null)
    	{
    		if(super.getFirst())
    			return true;
    	}
    	return false;
    }
}
