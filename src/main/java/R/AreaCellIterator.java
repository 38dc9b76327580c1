package R;

/**
 * Walks the entries of an area of a sheet; each entry it gives has a format of its own, so that
 * the format can be changed for that entry alone.
 */
public class AreaCellIterator extends CellIteratorBase {
	public AreaCellIterator(Sheet sheet, int row1, int col1, int row2, int col2) {
		m_sheet = sheet;
		setRange(row1, col1, row2, col2);
	}

	@Override
	public boolean getFirst() {
		return own(super.getFirst());
	}

	@Override
	public boolean getNext() {
		return own(super.getNext());
	}

	private boolean own(boolean found) {
		if (found)
			m_cell.m_format = m_sheet.m_book.m_formats.deriveFormat(m_cell.m_format, false);
		return found;
	}
}
