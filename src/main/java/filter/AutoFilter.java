package filter;

import R.Area;
import R.BaseReader;
import R.DefinedName;
import R.FormatImpl;
import R.Formula;
import R.RangeAnchor;
import R.RangeRef2;
import R.Sheet;

import java.util.Arrays;
import java.util.Set;
import java.util.regex.Pattern;

import com.mirafen.CellException;
import com.mirafen.ColumnFilter;

import text.collation.CellValue;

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
		/**
		 * The codes of m_operators; 0 means no comparison. Any other code passes every cell in
		 * compares.
		 */
		public static final int eLess = 1, eEqual = 2, eLessOrEqual = 3, eGreater = 4, eNotEqual = 5, eGreaterOrEqual = 6;

		/**
		 * True joins the two comparisons by or, false by and.
		 */
		public boolean m_bOr;
		/** The operators (0 where there is no comparison) and the values: a Double, Boolean or String (an error as its text). */
		public final int[] m_operators = new int[2];
		public final Object[] m_values = new Object[2];
		public boolean m_bTopN, m_bTop, m_bPercent;
		/**
		 * The n of a top or bottom filter: a count of items, or a percent when m_bPercent is set.
		 */
		public int m_nTopN;
		/** A value list: the texts (as the cells show them, case aside) of the cells shown; null when not a list. */
		public Set<String> m_shownTexts;
		/** A colour filter: the fill (RGB) of the cells shown; -1 when not one. */
		public int m_nFillColor = -1;
	}

	private final Sheet m_sheet;
	private boolean m_bHidingData;
	/**
	 * One slot for each column of the range; null where a column has no condition.
	 */
	private Condition[] m_conditions = new Condition[0];
	/** The range, listed on the sheet so that it follows its cells as range edits move them. */
	private RangeAnchor m_range;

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
		// A negative count gives no columns.
		m_conditions = new Condition[Math.max(0, count)];
	}

	public int getColumnCount() {
		return m_conditions.length;
	}

	/** The condition of the range's column col, null when it has none. */
	public Condition getCondition(int col) {
		// col must be below getColumnCount, or the array index throws.
		return m_conditions[col];
	}

	/** The sheet the filter is on. */
	public Sheet getSheet() {
		return m_sheet;
	}

	/**
	 * Sets the range of the filter (its first row the headings): no column has a condition, and
	 * the rows that the filter hid are shown again.
	 */
	public void setRange(Area range) {
		// Shows the rows hidden under the old range before m_range is replaced, since showRows
		// reads m_range.
		showRows();
		m_range = RangeAnchor.on(m_sheet, range, RangeAnchor.eAutoFilter, null);
		// Every column starts with no condition.
		m_conditions = new Condition[range.getCol2() - range.getCol1() + 1];
		m_bHidingData = false;
	}

	/** The filter of the range's column col (0 the first), to set its condition and read its values. */
	public ColumnFilter getColumnFilter(int col) {
		int count = m_range.getCol2() - m_range.getCol1() + 1;
		if (col < 0 || col >= count)
			throw new IndexOutOfBoundsException(col);
		// The range can have more columns than the array holds. The array grows, and the
		// conditions already set are kept.
		if (m_conditions.length < count)
			m_conditions = Arrays.copyOf(m_conditions, count);
		return new ColumnFilter(this, col);
	}

	/** Sets (or with null clears) the condition of the range's column col and filters the rows again. */
	public void setCondition(int col, Condition c) {
		m_conditions[col] = c;
		apply();
	}

	/** The last row of the data below the headings (the range may run to the sheet's end). */
	public int getLastDataRow() {
		// For example, a range over rows 0 to the sheet's end on a sheet whose last row is 20
		// gives 20. A sheet whose last row is above row1 gives row1, which leaves no data rows.
		return Math.min(m_range.getRow2(), Math.max(m_sheet.getLastRow(), m_range.getRow1()));
	}

	private void showRows() {
		if (m_range != null && m_bHidingData)
			m_sheet.setRowHidden(m_range.getRow1() + 1, getLastDataRow(), false);
	}

	/**
	 * Hides each row of the range below its headings that a column's condition refuses and shows
	 * the others; with no condition set every row shows.
	 */
	public void apply() {
		if (m_range == null)
			return;
		// Each pass starts with every row shown, so a row hidden under an earlier condition shows
		// again when it now passes.
		showRows();
		int row1 = m_range.getRow1() + 1, row2 = getLastDataRow(), col1 = m_range.getCol1();
		// A limit is set only for columns with a top-n condition.
		double[] limits = new double[m_conditions.length];
		m_bHidingData = false;
		for (int c = 0; c < m_conditions.length; c++)
			if (m_conditions[c] != null) {
				// Any condition set counts as hiding data, even if it refuses no row.
				m_bHidingData = true;
				if (m_conditions[c].m_bTopN)
					limits[c] = topNLimit(m_conditions[c], col1 + c, row1, row2);
			}
		if (m_bHidingData)
			for (int r = row1; r <= row2; r++)
				for (int c = 0; c < m_conditions.length; c++)
					if (m_conditions[c] != null && !shows(m_conditions[c], limits[c], r, col1 + c)) {
						m_sheet.setRowHidden(r, r, true);
						break;
					}
		m_sheet.m_book.modified(false);
	}

	// the number that the top (bottom) n items or percent reach down (up) to
	private double topNLimit(Condition c, int col, int row1, int row2) {
		// Only number cells count. Text, blank and logical cells are not ranked.
		double[] numbers = new double[row2 - row1 + 1];
		int n = 0;
		for (int r = row1; r <= row2; r++)
			if (m_sheet.getType(r, col) == CellValue.eNumber)
				numbers[n++] = number(r, col);
		if (n == 0)
			return Double.NaN;
		Arrays.sort(numbers, 0, n);
		// A percent rounds up: 20 percent of 7 numbers gives ceil(1.4) = 2 items.
		int count = c.m_bPercent ? (int) Math.ceil(n * c.m_nTopN / 100.0) : c.m_nTopN;
		// count is kept within 1..n, so a top 10 of 4 numbers shows all 4.
		count = Math.max(1, Math.min(n, count));
		// For the numbers 1, 3, 5, 7, 9, the top 2 gives the limit 7 and the bottom 2 gives 3.
		// Ties with the limit show too.
		return c.m_bTop ? numbers[n - count] : numbers[count - 1];
	}

	private double number(int row, int col) {
		try {
			return m_sheet.getNumber(row, col, false);
		} catch (CellException e) {
			// A cell whose number cannot be read counts as NaN.
			return Double.NaN;
		}
	}

	// whether the cell at row, col passes the condition
	private boolean shows(Condition c, double limit, int row, int col) {
		// The kinds of condition are checked in order: value list, colour, top n, then
		// comparisons. The first that is set decides.
		short type = m_sheet.getType(row, col);
		if (c.m_shownTexts != null)
			return type != CellValue.eEmpty && c.m_shownTexts.contains(m_sheet.getFormattedText(row, col));
		if (c.m_nFillColor >= 0)
			return fillColor(row, col) == c.m_nFillColor;
		if (c.m_bTopN)
			return type == CellValue.eNumber && (c.m_bTop ? number(row, col) >= limit : number(row, col) <= limit);
		if (c.m_operators[0] == 0)
			return true;
		boolean first = compares(c.m_operators[0], c.m_values[0], type, row, col);
		if (c.m_operators[1] == 0)
			return first;
		boolean second = compares(c.m_operators[1], c.m_values[1], type, row, col);
		return c.m_bOr ? first || second : first && second;
	}

	/** The fill (RGB) of a cell, -1 when it has none. */
	public int fillColor(int row, int col) {
		FormatImpl f = m_sheet.getFormat(row, col);
		// A cell with pattern 0 has no fill and gives -1, whatever its foreground colour.
		return f != null && ((Number) f.get(FormatImpl.ePattern)).intValue() != 0 ? ((Number) f.get(FormatImpl.ePatternFG)).intValue() : -1;
	}

	// one comparison: numbers with numbers, logicals with logicals, else the shown text with the
	// text ignoring case ("*" any run, "?" any one character for equal and not equal); "" is a blank
	private boolean compares(int op, Object value, short type, int row, int col) {
		int d;
		if (value instanceof Double) {
			// A number compares only with a number cell. Any other cell passes only not-equal.
			if (type != CellValue.eNumber)
				return op == Condition.eNotEqual;
			d = Double.compare(number(row, col), (Double) value);
		} else if (value instanceof Boolean) {
			if (type != CellValue.eLogical)
				return op == Condition.eNotEqual;
			// A logical cell is true when its number is not 0.
			d = Boolean.compare(number(row, col) != 0, (Boolean) value);
		} else {
			// An empty cell is compared as "", so equal to "" matches blanks.
			String shown = type == CellValue.eEmpty ? "" : m_sheet.getFormattedText(row, col), s = String.valueOf(value);
			if (op == Condition.eEqual || op == Condition.eNotEqual)
				d = matchesPattern(shown, s) ? 0 : 1;
			else if (type == CellValue.eNumber || type == CellValue.eEmpty)
				return false;
			else
				d = shown.compareToIgnoreCase(s);
		}
		switch (op) {
		case Condition.eLess:
			return d < 0;
		case Condition.eEqual:
			return d == 0;
		case Condition.eLessOrEqual:
			return d <= 0;
		case Condition.eGreater:
			return d > 0;
		case Condition.eNotEqual:
			return d != 0;
		case Condition.eGreaterOrEqual:
			return d >= 0;
		default:
			return true;
		}
	}

	private static boolean matchesPattern(String text, String pattern) {
		StringBuilder re = new StringBuilder();
		for (char ch : pattern.toCharArray())
			re.append(ch == '*' ? ".*" : ch == '?' ? "." : Pattern.quote(String.valueOf(ch)));
		// DOTALL lets "*" and "?" match line breaks too.
		return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL)
				.matcher(text).matches();
	}

	/** The range of the filter, null when the book names none or its cells are deleted. */
	public Area getRange() {
		// The range is no longer given once its cells are deleted.
		return m_range != null && m_range.isOnSheet() ? m_range : null;
	}

	/**
	 * Reads a column's condition from a file's AUTOFILTER record: the column, how the two
	 * comparisons join (or the top n), the two comparisons, then the texts compared with.
	 */
	public void read(BaseReader r) throws Exception {
		int col = r.getWord();
		int flags = r.getWord();
		Condition c = new Condition();
		// The low two bits give the join: 1 is or, anything else and.
		c.m_bOr = (flags & 3) == 1;
		c.m_bTopN = (flags & 0x10) != 0;
		c.m_bTop = (flags & 0x20) != 0;
		c.m_bPercent = (flags & 0x40) != 0;
		// The n sits above bit 6. For a top 10 the flags are 10 << 7 | 0x20 | 0x10 = 0x530.
		c.m_nTopN = flags >>> 7;
		int[] textLengths = new int[2];
		for (int i = 0; i < 2; i++)
			textLengths[i] = readOperand(r, c, i);
		for (int i = 0; i < 2; i++)
			if (textLengths[i] >= 0)
				c.m_values[i] = r.readString(textLengths[i]);
		// A column outside the filter's columns is read to keep the record's order, then dropped.
		if (col >= 0 && col < m_conditions.length)
			m_conditions[col] = c;
	}

	// One comparison (10 bytes: type, operator, value); the length of its text when it has one
	// (the text follows both), else -1. "All blanks" and "all non-blanks" compare with "".
	private static int readOperand(BaseReader r, Condition c, int i) throws Exception {
		// Each case reads 8 bytes after type and operator, so the next comparison starts at a
		// fixed offset.
		int type = r.get();
		int op = r.get();
		int textLength = -1;
		switch (type) {
		case 2:
			// An RK number takes 4 bytes, and 4 are left unused.
			c.m_values[i] = r.getRK();
			r.skip(4);
			break;
		case 4:
			c.m_values[i] = r.getDouble();
			break;
		case 6:
			r.skip(4);
			// A text's length is given in one byte between skipped bytes. The text itself is read
			// later, by read.
			textLength = r.get();
			r.skip(3);
			break;
		case 8: {
			int value = r.get();
			boolean error = r.get() != 0;
			r.skip(6);
			// An error is kept as its text and compared as a string. Otherwise the value is a
			// logical.
			c.m_values[i] = error ? (Object) CellValue.errorText(value) : (Object) Boolean.valueOf(value != 0);
			break;
		}
		case 0x0C:
		case 0x0E:
			r.skip(8);
			// The record's operator is replaced: "all blanks" becomes equal to "", "all
			// non-blanks" not equal to "".
			op = type == 0x0C ? Condition.eEqual : Condition.eNotEqual;
			c.m_values[i] = "";
			break;
		default:
			r.skip(8);
			// Unknown types become no comparison.
			op = 0;
		}
		c.m_operators[i] = op;
		return textLength;
	}

	/** Takes the range from the sheet's _FilterDatabase name (read with the book). */
	public void initDataRange() {
		DefinedName name = m_sheet.m_book.findDefinedName("_FilterDatabase", m_sheet);
		Formula f = name != null ? name.getFormula() : null;
		// Only a name whose formula is exactly one cell-range reference gives a range. Otherwise
		// m_range is left as it is.
		if (f == null || f.getTokens().length != 1 || f.getTokens()[0].m_type != Formula.tRef)
			return;
		int[] rc = f.getTokens()[0].m_rc;
		int rows = RangeRef2.MAX_ROW + 1, cols = RangeRef2.MAX_COL + 1;
		// floorMod keeps each coordinate within the sheet: -1 becomes MAX_ROW or MAX_COL.
		m_range = RangeAnchor.on(m_sheet, new Area(Math.floorMod(rc[0], rows), Math.floorMod(rc[1], cols), Math.floorMod(rc[2], rows),
				Math.floorMod(rc[3], cols)), RangeAnchor.eAutoFilter, null);
	}
}
