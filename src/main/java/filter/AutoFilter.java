package filter;

import R.Area;
import R.BaseReader;
import R.DefinedName;
import R.Formula;
import R.RangeRef2;
import R.Sheet;

/**
 * The autofilter of a sheet: the range it covers (its first row the headings), the conditions
 * set on its columns, and whether rows are hidden by them.
 */
public class AutoFilter {
	/**
	 * The condition of one column: one or two comparisons of the cells with values (joined by
	 * and, or by or), or the top or bottom n items (or n percent).
	 */
	public static class Condition {
		public static final int eLess = 1, eEqual = 2, eLessOrEqual = 3, eGreater = 4, eNotEqual = 5, eGreaterOrEqual = 6;

		public boolean m_bOr;
		/** The operators (0 where there is no comparison) and the values: a Double, Boolean or String (an error as its text). */
		public final int[] m_operators = new int[2];
		public final Object[] m_values = new Object[2];
		public boolean m_bTopN, m_bTop, m_bPercent;
		public int m_nTopN;
	}

	private final Sheet m_sheet;
	private boolean m_bHidingData;
	private Condition[] m_conditions = new Condition[0];
	private Area m_range;

	public AutoFilter(Sheet sheet) {
		m_sheet = sheet;
	}

	/** Whether the conditions hide rows of the range now. */
	public boolean isHidingData() {
		return m_bHidingData;
	}

	public void setHidingData(boolean b) {
		m_bHidingData = b;
	}

	/** Gives the filter count columns, none with a condition. */
	public void createAutoFilters(short count) {
		m_conditions = new Condition[Math.max(0, count)];
	}

	public int getColumnCount() {
		return m_conditions.length;
	}

	/** The condition of the range's column col, null when it has none. */
	public Condition getCondition(int col) {
		return m_conditions[col];
	}

	/** The range of the filter, null when the book names none. */
	public Area getRange() {
		return m_range;
	}

	/**
	 * Reads a column's condition from a file's AUTOFILTER record: the column, how the two
	 * comparisons join (or the top n), the two comparisons, then the texts compared with.
	 */
	public void read(BaseReader r) throws Exception {
		int col = r.getWord();
		int flags = r.getWord();
		Condition c = new Condition();
		c.m_bOr = (flags & 3) == 1;
		c.m_bTopN = (flags & 0x10) != 0;
		c.m_bTop = (flags & 0x20) != 0;
		c.m_bPercent = (flags & 0x40) != 0;
		c.m_nTopN = flags >>> 7;
		int[] textLengths = new int[2];
		for (int i = 0; i < 2; i++)
			textLengths[i] = readOperand(r, c, i);
		for (int i = 0; i < 2; i++)
			if (textLengths[i] >= 0)
				c.m_values[i] = r.readString(textLengths[i]);
		if (col >= 0 && col < m_conditions.length)
			m_conditions[col] = c;
	}

	// One comparison (10 bytes: type, operator, value); the length of its text when it has one
	// (the text follows both), else -1. "All blanks" and "all non-blanks" compare with "".
	private static int readOperand(BaseReader r, Condition c, int i) throws Exception {
		int type = r.get();
		int op = r.get();
		int textLength = -1;
		switch (type) {
		case 2:
			c.m_values[i] = r.getRK();
			r.skip(4);
			break;
		case 4:
			c.m_values[i] = r.getDouble();
			break;
		case 6:
			r.skip(4);
			textLength = r.get();
			r.skip(3);
			break;
		case 8: {
			int value = r.get();
			boolean error = r.get() != 0;
			r.skip(6);
			c.m_values[i] = error ? (Object) text.collation.CellValue.errorText(value) : (Object) Boolean.valueOf(value != 0);
			break;
		}
		case 0x0C:
		case 0x0E:
			r.skip(8);
			op = type == 0x0C ? Condition.eEqual : Condition.eNotEqual;
			c.m_values[i] = "";
			break;
		default:
			r.skip(8);
			op = 0;
		}
		c.m_operators[i] = op;
		return textLength;
	}

	/** Takes the range from the sheet's _FilterDatabase name (read with the book). */
	public void initDataRange() {
		DefinedName name = m_sheet.m_book.findDefinedName("_FilterDatabase", m_sheet);
		Formula f = name != null ? name.getFormula() : null;
		if (f == null || f.getTokens().length != 1 || f.getTokens()[0].m_type != Formula.tRef)
			return;
		int[] rc = f.getTokens()[0].m_rc;
		int rows = RangeRef2.MAX_ROW + 1, cols = RangeRef2.MAX_COL + 1;
		m_range = new Area(Math.floorMod(rc[0], rows), Math.floorMod(rc[1], cols), Math.floorMod(rc[2], rows),
				Math.floorMod(rc[3], cols));
	}
}
