package R;

import com.mirafen.CellException;

/**
 * The formats of a range of cells, read from and written to the sheets. Comes with the formatting
 * issue.
 */
public class ModelBounds {
	public ModelBounds(CellAction action) throws CellException {
		throw new UnsupportedOperationException("not joined yet");
	}

	public void getCellFormats(CellAction action) throws CellException {
		throw new UnsupportedOperationException("not joined yet");
	}

	public void getCellFormats(Sheet sheet, int row1, int col1, int row2, int col2) throws CellException {
		throw new UnsupportedOperationException("not joined yet");
	}

	public void getCellFormats(Workbook book, int sheet1, int row1, int col1, int sheet2, int row2, int col2)
			throws CellException {
		throw new UnsupportedOperationException("not joined yet");
	}

	public void setCellFormats(CellAction action) throws CellException {
		throw new UnsupportedOperationException("not joined yet");
	}

	public void setCellFormats(Sheet sheet, int row1, int col1, int row2, int col2) throws CellException {
		throw new UnsupportedOperationException("not joined yet");
	}

	public void setCellFormats(Workbook book, int sheet1, int row1, int col1, int sheet2, int row2, int col2)
			throws CellException {
		throw new UnsupportedOperationException("not joined yet");
	}

	public CellAlignment getAlignFormat() {
		throw new UnsupportedOperationException("not joined yet");
	}
}
