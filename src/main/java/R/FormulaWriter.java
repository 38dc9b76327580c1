package R;

import java.util.ArrayList;

/**
 * The calc engine's writer of the formulas of a book into a file: before a write it builds the
 * table of the sheets that the formulas name (the file's external sheet table), in the order the
 * formulas first name them.
 */
public class FormulaWriter {
	private final Workbook m_book;
	private final ArrayList<Sheet> m_externSheets = new ArrayList<>();

	public FormulaWriter(Workbook book) {
		m_book = book;
	}

	public void prepareAllTablesForWrite() {
		m_externSheets.clear();
		SheetCells.visit(m_book, (sheet, row, col, f) -> {
			for (Formula.Token t : f.getTokens())
				if (t.m_sheet != null && !m_externSheets.contains(t.m_sheet))
					m_externSheets.add(t.m_sheet);
		});
	}

	/** The index of sheet in the external sheet table, -1 when no formula names it. */
	public int getExternSheetIndex(Sheet sheet) {
		return m_externSheets.indexOf(sheet);
	}
}
