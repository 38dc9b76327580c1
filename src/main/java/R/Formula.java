package R;

import text.collation.TextBuffer;

/**
 * A parsed formula. Until the formula engine comes in, the one form kept is a reference to a cell
 * or an area, with its sheet (null when the text named none). A relative row or column is kept as
 * the offset from the cell that the formula was entered for, so it moves with the cell it is read
 * from.
 */
public class Formula {
	Sheet m_sheet;
	// top, left, bottom, right
	final int[] m_rc = new int[4];
	final boolean[] m_abs = new boolean[4];

	Formula(Sheet sheet, CellRefInfo first, CellRefInfo last, int row, int col) {
		m_sheet = sheet;
		set(0, first.m_row, first.m_bRowAbs, row);
		set(1, first.m_col, first.m_bColAbs, col);
		set(2, last.m_row, last.m_bRowAbs, row);
		set(3, last.m_col, last.m_bColAbs, col);
	}

	private Formula(Formula src, Sheet sheet) {
		m_sheet = sheet;
		System.arraycopy(src.m_rc, 0, m_rc, 0, 4);
		System.arraycopy(src.m_abs, 0, m_abs, 0, 4);
	}

	private void set(int i, int v, boolean abs, int base) {
		m_rc[i] = abs ? v : v - base;
		m_abs[i] = abs;
	}

	// Row (i even) or column (i odd) i as seen from the cell (row, col); offsets wrap around.
	int get(int i, int row, int col) {
		if (m_abs[i])
			return m_rc[i];
		int size = (i & 1) == 0 ? RefParser.MAX_ROW + 1 : RefParser.MAX_COL + 1;
		return Math.floorMod(m_rc[i] + ((i & 1) == 0 ? row : col), size);
	}

	// The area as seen from the cell (row, col): top, left, bottom, right.
	int[] getArea(int row, int col) {
		int r1 = get(0, row, col), c1 = get(1, row, col), r2 = get(2, row, col), c2 = get(3, row, col);
		return new int[] { Math.min(r1, r2), Math.min(c1, c2), Math.max(r1, r2), Math.max(c1, c2) };
	}

	public Formula clone(CopyContext context) {
		return new Formula(this, m_sheet == null ? null : (Sheet) m_sheet.getDstCopy(context));
	}

	// Writes the reference as seen from the cell (row, col), like "Sheet1!$A$1:$B$2".
	void unparse(int row, int col, TextBuffer out) {
		int r1 = get(0, row, col), c1 = get(1, row, col), r2 = get(2, row, col), c2 = get(3, row, col);
		if (m_sheet != null)
			CellRefUtil.formatArea(m_sheet, r1, c1, r2, c2, m_abs[0], m_abs[1], m_abs[2], m_abs[3], false, out);
		else
			CellRefUtil.formatArea(r1, c1, r2, c2, m_abs[0], m_abs[1], m_abs[2], m_abs[3], false, out);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Formula))
			return false;
		Formula f = (Formula) o;
		return f.m_sheet == m_sheet && java.util.Arrays.equals(f.m_rc, m_rc) && java.util.Arrays.equals(f.m_abs, m_abs);
	}

	@Override
	public int hashCode() {
		return java.util.Arrays.hashCode(m_rc);
	}
}
