package R;

import java.math.BigDecimal;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Objects;

import text.collation.CellValue;
import text.collation.TextBuffer;

/**
 * A parsed formula: its tokens in reverse Polish order, as the file formats keep them. A relative
 * row or column of a reference is kept as the offset from the cell the formula belongs to, so the
 * same formula moves with the cell it is read from. An array formula also knows its range.
 */
public class Formula {
	public static final byte tNum = 1, tStr = 2, tBool = 3, tErr = 4, tRef = 5, tName = 6, tMissing = 7, tBinary = 8,
			tUnary = 9, tPercent = 10, tParen = 11, tFunc = 12, tUnion = 13, tRange = 14;

	/** One token: a constant, a reference, a name, an operator or a function call. */
	public static final class Token {
		public final byte m_type;
		public double m_num;
		/** The text of a string, a name, an operator or a function. */
		public String m_text;
		/** The sheet a reference or name names; null when the text named none. */
		public Sheet m_sheet;
		/** top, left, bottom, right of a reference, offsets where not absolute. */
		public int[] m_rc;
		public boolean[] m_abs;
		/** The argument count of a function. */
		public int m_argc;

		Token(byte type) {
			m_type = type;
		}

		Token copy(text.collation.CopyContext context) {
			Token t = new Token(m_type);
			t.m_num = m_num;
			t.m_text = m_text;
			// With a context, the sheet becomes the copied sheet. Without one, the copy names the
			// same sheet.
			t.m_sheet = m_sheet == null || context == null ? m_sheet : (Sheet) m_sheet.getDstCopy(context);
			t.m_rc = m_rc == null ? null : m_rc.clone();
			t.m_abs = m_abs == null ? null : m_abs.clone();
			t.m_argc = m_argc;
			return t;
		}

		// Row (i even) or column (i odd) i as seen from the cell (row, col); offsets wrap around.
		int get(int i, int row, int col) {
			if (m_abs[i])
				return m_rc[i];
			// A relative offset is added to the cell and wraps. For example, row offset -1 from
			// row 0 gives floorMod(-1, MAX_ROW + 1) = MAX_ROW, the last row.
			return Math.floorMod(m_rc[i] + ((i & 1) == 0 ? row : col), (i & 1) == 0 ? RefParser.MAX_ROW + 1 : RefParser.MAX_COL + 1);
		}

		boolean same(Token t) {
			// Sheets are compared by identity. Double.compare makes NaN equal to NaN and 0.0
			// differ from -0.0.
			return t.m_type == m_type && t.m_sheet == m_sheet && t.m_argc == m_argc
					&& Double.compare(t.m_num, m_num) == 0 && Objects.equals(t.m_text, m_text)
					&& Arrays.equals(t.m_rc, m_rc) && Arrays.equals(t.m_abs, m_abs);
		}
	}

	Token[] m_tokens;
	/** The range of an array formula (top, left, bottom, right), else null. */
	int[] m_array;

	Formula(Token[] tokens) {
		m_tokens = tokens;
	}

	public Token[] getTokens() {
		return m_tokens;
	}

	public Formula clone(CopyContext context) {
		Token[] t = new Token[m_tokens.length];
		for (int i = 0; i < t.length; i++)
			t[i] = m_tokens[i].copy(context);
		Formula f = new Formula(t);
		f.m_array = m_array == null ? null : m_array.clone();
		return f;
	}

	public boolean isArrayFormula() {
		return m_array != null;
	}

	/** Makes this an array formula over the range, whose cells all hold it. */
	public void setArrayRange(CalcEngine engine, int row1, int col1, int row2, int col2) {
		m_array = new int[] { row1, col1, row2, col2 };
	}

	public int[] getArrayRange() {
		return m_array;
	}

	/**
	 * Sets area to the range of a formula that is one reference (as seen from A1); false, with
	 * area left as it was, for any other formula.
	 */
	public boolean getRange(Area area) {
		// A reference token without m_rc also gives false.
		if (m_tokens.length != 1 || m_tokens[0].m_type != tRef || m_tokens[0].m_rc == null)
			return false;
		Token t = m_tokens[0];
		// Seen from A1 (0, 0), the relative offsets become the rows and columns themselves.
		area.set(t.get(0, 0, 0), t.get(1, 0, 0), t.get(2, 0, 0), t.get(3, 0, 0));
		return true;
	}

	/** The sheet a one-reference formula names, or null. */
	public Sheet get3dSheet() {
		return m_tokens.length == 1 && m_tokens[0].m_type == tRef ? m_tokens[0].m_sheet : null;
	}

	/** Gives the references that name no sheet the sheet, as the formulas of defined names keep them. */
	public void bindSheet(Sheet sheet) {
		for (Token t : m_tokens)
			if (t.m_type == tRef && t.m_sheet == null)
				t.m_sheet = sheet;
	}

	/**
	 * Makes the references follow cells that move. The formula belongs to the cell (row, col) of
	 * own and goes to (newRow, newCol); the cells of sheet in top..bottom, left..right move by dRow
	 * rows and dCol columns. Each corner of a reference that lies in the block moves with it (so an
	 * area grows or shrinks when only one corner does); relative parts are written again from the
	 * new place of the formula, so that the other references keep pointing at the same cells. A
	 * reference pushed off the sheet becomes #REF!. For deleted cells call removeRefs first. A
	 * formula shared by several cells (an array formula) is to be shifted once. The block goes to
	 * sheet to: a reference wholly in it goes there too. True when a token changed.
	 */
	public boolean shiftRefs(Sheet own, int row, int col, int newRow, int newCol, Sheet sheet, int top, int left,
			int bottom, int right, int dRow, int dCol, Sheet to) {
		boolean changed = false;
		for (int k = 0; k < m_tokens.length; k++) {
			Token t = m_tokens[k];
			if (t.m_type != tRef)
				continue;
			// A reference that names no sheet is on the formula's own sheet.
			boolean on = (t.m_sheet != null ? t.m_sheet : own) == sheet;
			int[] v = new int[4];
			for (int i = 0; i < 4; i++)
				v[i] = t.get(i, row, col);
			if (on && to != sheet) {
				// When the block goes to another sheet, only references wholly inside it move,
				// along with the sheet. A reference only partly inside is not shifted at all.
				on = v[0] >= top && v[2] <= bottom && v[1] >= left && v[3] <= right;
				if (on)
					t.m_sheet = to;
				changed |= on;
			}
			// A reference over all rows keeps its rows, and one over all columns keeps its
			// columns, when a corner moves.
			boolean whole = v[0] == 0 && v[2] == RefParser.MAX_ROW, wholeCols = v[1] == 0 && v[3] == RefParser.MAX_COL;
			boolean off = false;
			// Corner 0 is top-left (v[0], v[1]) and corner 1 is bottom-right (v[2], v[3]).
			for (int i = 0; on && i < 2; i++) {
				int r = v[i * 2], c = v[i * 2 + 1];
				if (r >= top && r <= bottom && c >= left && c <= right) {
					if (!whole)
						v[i * 2] = r + dRow;
					if (!wholeCols)
						v[i * 2 + 1] = c + dCol;
					off |= v[i * 2] < 0 || v[i * 2] > RefParser.MAX_ROW || v[i * 2 + 1] < 0 || v[i * 2 + 1] > RefParser.MAX_COL;
				}
			}
			if (off) {
				// The reference token is replaced, so t is no longer part of the formula.
				m_tokens[k] = refError();
				changed = true;
				continue;
			}
			for (int i = 0; i < 4; i++) {
				// Relative parts are measured from the new place. For example, a formula going
				// from row 5 to row 7 that points at the unmoved row 3 changes its offset from -2
				// to -4.
				int n = t.m_abs[i] ? v[i] : v[i] - ((i & 1) == 0 ? newRow : newCol);
				changed |= n != t.m_rc[i];
				t.m_rc[i] = n;
			}
		}
		return changed;
	}

	/**
	 * Drops the cells of sheet in top..bottom, left..right from the references of the formula of
	 * the cell (row, col) of own: a reference inside the block becomes #REF!, a corner inside it
	 * goes to the block's edge. True when a token changed.
	 */
	public boolean removeRefs(Sheet own, int row, int col, Sheet sheet, int top, int left, int bottom, int right) {
		boolean changed = false;
		for (int k = 0; k < m_tokens.length; k++) {
			Token t = m_tokens[k];
			if (t.m_type != tRef || (t.m_sheet != null ? t.m_sheet : own) != sheet)
				continue;
			int[] v = new int[4];
			for (int i = 0; i < 4; i++)
				v[i] = t.get(i, row, col);
			boolean inRows = v[0] >= top && v[2] <= bottom, inCols = v[1] >= left && v[3] <= right;
			// The block covers both the rows and the columns of the reference, so nothing of it is
			// left.
			if (inRows && inCols) {
				m_tokens[k] = refError();
				changed = true;
				continue;
			}
			if (inCols) {
				// The block spans the reference's columns, so its rows are cut off. For example,
				// rows 2..10 with rows 5..10 removed give 2..4. The rows below are not moved up
				// here.
				if (v[0] >= top && v[0] <= bottom)
					v[0] = bottom + 1;
				if (v[2] >= top && v[2] <= bottom)
					v[2] = top - 1;
			} else if (inRows) {
				if (v[1] >= left && v[1] <= right)
					v[1] = right + 1;
				if (v[3] >= left && v[3] <= right)
					v[3] = left - 1;
			}
			for (int i = 0; i < 4; i++) {
				// The offsets are written from the same cell (row, col), because the formula does
				// not move here.
				int n = t.m_abs[i] ? v[i] : v[i] - ((i & 1) == 0 ? row : col);
				changed |= n != t.m_rc[i];
				t.m_rc[i] = n;
			}
		}
		return changed;
	}

	private static Token refError() {
		Token e = new Token(tErr);
		// The #REF! error code that shiftRefs and removeRefs put in place of a reference.
		e.m_num = 23;
		return e;
	}

	/**
	 * Writes the formula (without '=') as seen from the cell (row, col), with the decimal
	 * separator dec and the list separator sep.
	 */
	void unparse(int row, int col, char dec, char sep, TextBuffer out) {
		// Each token pushes its text, and operators and functions pop their operands first. An
		// empty token list writes "".
		ArrayDeque<String> stack = new ArrayDeque<String>();
		for (Token t : m_tokens) {
			String s;
			switch (t.m_type) {
			case tNum:
				s = formatNumber(t.m_num, dec);
				break;
			case tStr:
				// Quotes inside are doubled: a"b becomes "a""b".
				s = '"' + t.m_text.replace("\"", "\"\"") + '"';
				break;
			case tBool:
				s = t.m_num != 0 ? "TRUE" : "FALSE";
				break;
			case tErr:
				s = CellValue.errorText((int) t.m_num);
				break;
			case tRef: {
				TextBuffer b = new TextBuffer();
				int r1 = t.get(0, row, col), c1 = t.get(1, row, col), r2 = t.get(2, row, col), c2 = t.get(3, row, col);
				// A sheet no longer at its index in the book writes #REF!.
				if (t.m_sheet != null && t.m_sheet.m_book.getSheetImpl(t.m_sheet.m_sheetIndex) != t.m_sheet)
					b.append("#REF!");
				else if (t.m_sheet != null)
					CellRefUtil.formatArea(t.m_sheet, r1, c1, r2, c2, t.m_abs[0], t.m_abs[1], t.m_abs[2], t.m_abs[3], false, b);
				else
					CellRefUtil.formatArea(r1, c1, r2, c2, t.m_abs[0], t.m_abs[1], t.m_abs[2], t.m_abs[3], false, b);
				s = b.toString();
				break;
			}
			case tName:
				s = t.m_sheet != null ? sheetPrefix(t.m_sheet) + t.m_text : t.m_text;
				break;
			case tMissing:
				s = "";
				break;
			case tUnary:
				s = t.m_text + stack.pop();
				break;
			case tPercent:
				s = stack.pop() + "%";
				break;
			case tParen:
				s = "(" + stack.pop() + ")";
				break;
			case tFunc: {
				StringBuilder b = new StringBuilder(")");
				for (int i = 0; i < t.m_argc; i++)
					b.insert(0, stack.pop() + (i > 0 ? String.valueOf(sep) : ""));
				s = t.m_text + "(" + b;
				break;
			}
			default: {
				String b = stack.pop();
				// The right operand is popped first. A union joins with the list separator and a
				// range with ':'.
				s = stack.pop() + (t.m_type == tUnion ? String.valueOf(sep) : t.m_type == tRange ? ":" : t.m_text) + b;
			}
			}
			stack.push(s);
		}
		out.append(stack.isEmpty() ? "" : stack.pop());
	}

	private static String sheetPrefix(Sheet sheet) {
		TextBuffer b = new TextBuffer();
		CellRefUtil.formatArea(sheet, 0, 0, 0, 0, false, false, false, false, false, b);
		String s = b.toString();
		// Keeps what formatting A1 on the sheet writes up to its last '!'. For example,
		// "Sheet1!A1" gives "Sheet1!".
		return s.substring(0, s.lastIndexOf('!') + 1);
	}

	// A number in full, plainly unless it is very large or small ("1E+20").
	static String formatNumber(double d, char dec) {
		// d must be finite. Double.toString gives the shortest form, so 0.1 stays 0.1, and
		// stripTrailingZeros turns 100.0 into 1E+2.
		BigDecimal b = new BigDecimal(Double.toString(d)).stripTrailingZeros();
		double a = Math.abs(d);
		// Numbers from 1e-9 up to 1e15, and zero, are written plainly (100 as "100"). Others use
		// an exponent, as 1e20 gives "1E+20".
		String s = a == 0 || a >= 1e-9 && a < 1e15 ? b.toPlainString() : b.toString();
		return s.replace('.', dec);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Formula) || ((Formula) o).m_tokens.length != m_tokens.length)
			return false;
		Formula f = (Formula) o;
		for (int i = 0; i < m_tokens.length; i++)
			if (!m_tokens[i].same(f.m_tokens[i]))
				return false;
		return Arrays.equals(m_array, f.m_array);
	}

	@Override
	public int hashCode() {
		// Only the token count, which equal formulas share. Many formulas give the same hash.
		return m_tokens.length;
	}
}
