package com.mirafen;

import R.RangeRef2;
import R.Selection;
import R.Sheet;
import R.Workbook;

/**
 * Where a search over cells stands, and the cell it found: the sheets and the range searched,
 * and the sheet, row and column of the last match. The options are bits: eMatchCase,
 * eEntireCell (the whole text must match), eByColumns (else row by row), eLookInValues (the
 * values shown; else the entries, with formulas) and eReplaceAll.
 */
public class FindReplaceInfo {
	public static final int eMatchCase = 1;
	public static final int eEntireCell = 2;
	public static final int eByColumns = 4;
	public static final int eLookInValues = 8;
	public static final int eReplaceAll = 16;

	private final Workbook m_book;
	private final int m_sheet1, m_sheet2, m_row1, m_col1, m_row2, m_col2;
	private int m_sheet, m_row, m_col;
	private boolean m_bFound;
	/** The selection a search of it goes on from: the cell found becomes its active cell. */
	private Selection m_selection;

	public FindReplaceInfo(Workbook book, int sheet1, int row1, int col1, int sheet2, int row2, int col2) {
		m_book = book;
		// The search covers sheets sheet1..sheet2, rows row1..row2 and columns col1..col2, all
		// inclusive, starting at the top-left cell.
		m_sheet1 = m_sheet = sheet1;
		m_sheet2 = sheet2;
		m_row1 = m_row = row1;
		m_col1 = m_col = col1;
		m_row2 = row2;
		m_col2 = col2;
	}

	/**
	 * A search of the selection's first area (the whole used sheet when that is one cell), going on
	 * from its active cell; a cell found becomes the active cell.
	 */
	public FindReplaceInfo(Selection selection) {
		Sheet sheet = selection.getSheet(0);
		RangeRef2 a = selection.getAreaConst(0);
		boolean one = a.getRow1() == a.getRow2() && a.getCol1() == a.getCol2();
		m_book = sheet.getBook();
		m_sheet1 = m_sheet2 = m_sheet = sheet.getSheetNumber();
		// A one-cell selection searches from 0,0 to the sheet's last used cell. Math.max keeps a
		// sheet with no cells at one cell.
		m_row1 = one ? 0 : a.getRow1();
		m_col1 = one ? 0 : a.getCol1();
		m_row2 = one ? Math.max(sheet.getLastRow(), 0) : a.getRow2();
		m_col2 = one ? Math.max(sheet.getLastCol(), 0) : a.getCol2();
		// The search goes on from the active cell, not from the area's corner.
		m_row = selection.getActiveRow();
		m_col = selection.getActiveCol();
		m_selection = selection;
	}

	public int getSheet() {
		return m_sheet;
	}

	public int getRow() {
		return m_row;
	}

	public int getCol() {
		return m_col;
	}

	/**
	 * Finds the next cell whose text holds the query: from the start of the range (first), or on
	 * from the cell found last (next), wrapping round the range once. Returns this, on the cell
	 * found, or null when no cell matches.
	 */
	public FindReplaceInfo find(String query, int options, boolean first, boolean next) {
		if (query == null || query.isEmpty())
			return null;
		boolean byCols = (options & eByColumns) != 0;
		// Cells are numbered in search order, sheet after sheet. By rows, a cell's number is (row
		// - row1) * cols + (col - col1); with 4 columns, the cell one row and two columns in is 6.
		// By columns, rows and columns swap.
		int rows = m_row2 - m_row1 + 1, cols = m_col2 - m_col1 + 1;
		long perSheet = (long) rows * cols, total = perSheet * (m_sheet2 - m_sheet1 + 1);
		// first starts at cell 0 whatever was found before; otherwise the search starts at the
		// current cell.
		long at = first ? 0 : (m_sheet - m_sheet1) * perSheet
				+ (byCols ? (long) (m_col - m_col1) * rows + (m_row - m_row1) : (long) (m_row - m_row1) * cols + (m_col - m_col1));
		// next steps past the current cell so that repeated finds move on.
		if (next)
			at++;
		// At most total steps, so each cell is tried once. floorMod wraps past the last cell to
		// the first and keeps an index that lies before the range inside it.
		for (long n = 0; n < total; n++, at++) {
			long i = Math.floorMod(at, total), k = i % perSheet;
			int s = m_sheet1 + (int) (i / perSheet);
			int row = m_row1 + (int) (byCols ? k % rows : k / cols), col = m_col1 + (int) (byCols ? k / rows : k % cols);
			Sheet sheet = m_book.getSheet(s);
			// skip the empty rest of a row
			if (!byCols && col > sheet.getLastColForRow(row)) {
				n += m_col2 - col;
				at += m_col2 - col;
				continue;
			}
			if (indexIn(textOf(sheet, row, col, options), query, options) >= 0) {
				m_sheet = s;
				m_row = row;
				m_col = col;
				m_bFound = true;
				// The selection's active cell follows the match.
				if (m_selection != null)
					m_selection.setActiveCell(row, col);
				return this;
			}
		}
		// Cleared so the next replace searches afresh.
		m_bFound = false;
		return null;
	}

	private static String textOf(Sheet sheet, int row, int col, int options) {
		// A missing cell reads as "", which never matches.
		if (sheet.getCell(row, col) == null)
			return "";
		try {
			// With eLookInValues the shown text is searched; otherwise the entry, so formulas are
			// searched as written.
			return (options & eLookInValues) != 0 ? sheet.getFormattedText(row, col) : sheet.getEntry(row, col);
		} catch (CellException e) {
			return "";
		}
	}

	private static int indexIn(String text, String query, int options) {
		if ((options & eMatchCase) == 0) {
			// Case is ignored by lower-casing both sides.
			text = text.toLowerCase();
			query = query.toLowerCase();
		}
		if ((options & eEntireCell) != 0)
			return text.equals(query) ? 0 : -1;
		// Empty text never matches; a whole-cell match needs equal text.
		return text.isEmpty() ? -1 : text.indexOf(query);
	}

	/**
	 * Replaces the query in the cell found last (with eReplaceAll, in every cell of the range) and
	 * goes on to the next match. A locked cell of a protected sheet is refused (error 1). True when
	 * text was replaced.
	 */
	public boolean replace(String query, String replacement, int options) throws CellException {
		boolean replaced = false;
		if ((options & eReplaceAll) != 0) {
			if (find(query, options, true, false) == null)
				return false;
			// Replace-all stops when find comes back to the first match or finds none left.
			int s = m_sheet, r = m_row, c = m_col;
			do {
				replaced |= replaceHere(query, replacement, options);
			} while (find(query, options, false, true) != null && !(m_sheet == s && m_row == r && m_col == c));
			return replaced;
		}
		// Without an earlier match, the first one is found. An earlier match is replaced without
		// searching again; replaceHere returns false if its entry would no longer change.
		if (!m_bFound && find(query, options, true, false) == null)
			return false;
		replaced = replaceHere(query, replacement, options);
		// Moves on so that the next call replaces the next match.
		find(query, options, false, true);
		return replaced;
	}

	private boolean replaceHere(String query, String replacement, int options) throws CellException {
		Sheet sheet = m_book.getSheet(m_sheet);
		// Replacing always edits the entry, even when the search looked in shown values.
		String entry = sheet.getEntry(m_row, m_col);
		String result;
		if ((options & eEntireCell) != 0)
			result = indexIn(entry, query, options) == 0 ? replacement : entry;
		else {
			StringBuilder b = new StringBuilder();
			int from = 0, i;
			// Matches don't overlap: "aaa" with "aa" replaced by "b" gives "ba".
			while ((i = indexIn(entry.substring(from), query, options)) >= 0) {
				b.append(entry, from, from + i).append(replacement);
				from += i + query.length();
				// Stops once the entry is used up, so substring never starts past its end.
				if (from >= entry.length())
					break;
			}
			// The rest of the entry after the last match is kept.
			result = b.append(entry.substring(Math.min(from, entry.length()))).toString();
		}
		// An unchanged cell returns false before the protection check, so it never throws.
		if (result.equals(entry))
			return false;
		// Protection is checked only for a cell that would change.
		if (sheet.isProtected() && sheet.isCellLocked(m_row, m_col))
			throw new CellException((short) 1);
		sheet.setEntry(m_row, m_col, result);
		return true;
	}
}
