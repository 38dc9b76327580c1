/*
 * Turns A1-style formula text into a postfix token list by recursive descent: each precedence
 * method parses its operands through the next tighter method and then appends its operator, so
 * m_out ends in evaluation order. All methods share the cursor m_pos. eat skips whitespace before
 * it matches, and a branch that does not match puts m_pos back before it returns false. Relative
 * reference parts are stored as offsets from m_row and m_col. Nothing resets m_out or m_pos, so
 * parse is meant for one call per instance.
 */
package R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import text.collation.CellValue;

import com.mirafen.CellException;

import R.Formula.Token;

/**
 * Reads the text of a formula (A1 style, without the leading '=') into tokens in reverse Polish
 * order. Operators bind, from loosest to tightest: the list separator as union, comparisons, '&',
 * '+' '-', '*' '/', '^', '%', unary '-' '+', and ':' between references. Text that is not a
 * formula is refused with CellException 37; a sheet the book does not have with error 7.
 */
class FormulaParser {
	/**
	 * Three alternatives: a cell or cell:cell area (groups 1-8, where the '$' groups mark absolute
	 * parts), a column span such as A:C (groups 9-12), or a row span such as 1:3 (groups 13-16).
	 */
	private static final Pattern s_area = Pattern.compile(
			"(\\$?)([A-Za-z]{1,3})(\\$?)([0-9]{1,7})(?::(\\$?)([A-Za-z]{1,3})(\\$?)([0-9]{1,7}))?"
			+ "|(\\$?)([A-Za-z]{1,3}):(\\$?)([A-Za-z]{1,3})|(\\$?)([0-9]{1,7}):(\\$?)([0-9]{1,7})");
	private static final String[] s_errors = { "#NULL!", "#DIV/0!", "#VALUE!", "#REF!", "#NAME?", "#NUM!", "#N/A" };
	/**
	 * Two-character operators come before their one-character prefixes, so "<=" is not read as "<"
	 * followed by "=".
	 */
	private static final String[] s_ops = { "<>", "<=", ">=", "<", ">", "=" };

	private final String m_s;
	private final Sheet m_sheet;
	/**
	 * The cell that relative references count from; set subtracts these.
	 */
	private final int m_row, m_col;
	/**
	 * m_dec is the decimal separator in numbers; m_sep separates function arguments and, outside a
	 * call, means union.
	 */
	private final char m_dec, m_sep;
	private final ArrayList<Token> m_out = new ArrayList<Token>();
	private int m_pos;

	FormulaParser(String text, Sheet sheet, int row, int col, char dec, char sep) {
		m_s = text;
		m_sheet = sheet;
		m_row = row;
		m_col = col;
		m_dec = dec;
		m_sep = sep;
	}

	Token[] parse() throws CellException {
		list();
		skip();
		// Text left over means parsing stopped early: for "1 2", list reads "1" and leaves m_pos
		// at "2".
		if (m_pos < m_s.length() || m_out.isEmpty())
			fail();
		return m_out.toArray(new Token[0]);
	}

	private static void fail() throws CellException {
		throw new CellException((short) 37);
	}

	private void skip() {
		while (m_pos < m_s.length() && Character.isWhitespace(m_s.charAt(m_pos)))
			m_pos++;
	}

	private boolean eat(String s) {
		skip();
		if (m_s.startsWith(s, m_pos)) {
			m_pos += s.length();
			return true;
		}
		return false;
	}

	private void op(byte type, String text) {
		Token t = new Token(type);
		t.m_text = text;
		m_out.add(t);
	}

	// expression (sep expression)*: the separator is the union operator here
	private void list() throws CellException {
		compare();
		// Appending the union after each new operand makes it left-associative: "A1,B1,C1" gives
		// A1 B1 union C1 union.
		while (eat(String.valueOf(m_sep))) {
			compare();
			op(Formula.tUnion, null);
		}
	}

	private void compare() throws CellException {
		concat();
		// The scan starts again after each match, so "1<2=3" gives 1 2 < 3 =.
		for (boolean more = true; more;) {
			more = false;
			for (String o : s_ops)
				if (eat(o)) {
					concat();
					op(Formula.tBinary, o);
					more = true;
					break;
				}
		}
	}

	private void concat() throws CellException {
		add();
		while (eat("&")) {
			add();
			op(Formula.tBinary, "&");
		}
	}

	private void add() throws CellException {
		mul();
		for (String o; (o = eat("+") ? "+" : eat("-") ? "-" : null) != null;) {
			mul();
			op(Formula.tBinary, o);
		}
	}

	private void mul() throws CellException {
		pow();
		for (String o; (o = eat("*") ? "*" : eat("/") ? "/" : null) != null;) {
			pow();
			op(Formula.tBinary, o);
		}
	}

	private void pow() throws CellException {
		percent();
		// Left-associative: "2^3^2" gives 2 3 ^ 2 ^.
		while (eat("^")) {
			percent();
			op(Formula.tBinary, "^");
		}
	}

	private void percent() throws CellException {
		unary();
		while (eat("%"))
			op(Formula.tPercent, null);
	}

	private void unary() throws CellException {
		// Unary signs sit below '^' in the call chain, so "-2^2" gives 2 neg 2 ^, which is (-2)^2;
		// "--1" recurses to 1 neg neg.
		String o = eat("-") ? "-" : eat("+") ? "+" : null;
		if (o != null) {
			unary();
			op(Formula.tUnary, o);
		} else {
			range();
		}
	}

	private void range() throws CellException {
		primary();
		// A plain "A1:B2" is already one area token from reference; this loop joins what the
		// pattern leaves, such as the third part of "A1:B1:C1".
		while (eat(":")) {
			primary();
			op(Formula.tRange, null);
		}
	}

	private void primary() throws CellException {
		skip();
		if (m_pos >= m_s.length())
			fail();
		char ch = m_s.charAt(m_pos);
		Token t;
		if (ch == '(') {
			m_pos++;
			list();
			if (!eat(")"))
				fail();
			// The parenthesis is kept as a one-operand token, so the formula keeps its brackets.
			op(Formula.tParen, null);
		} else if (ch == '"') {
			StringBuilder b = new StringBuilder();
			// A doubled quote stands for one: "a""b" reads as a"b. Text with no closing quote
			// fails.
			for (m_pos++;; m_pos++) {
				if (m_pos >= m_s.length())
					fail();
				if (m_s.charAt(m_pos) == '"' && !m_s.startsWith("\"\"", m_pos))
					break;
				if (m_s.charAt(m_pos) == '"')
					m_pos++;
				b.append(m_s.charAt(m_pos));
			}
			m_pos++;
			op(Formula.tStr, b.toString());
		} else if (ch == '#') {
			for (String e : s_errors)
				if (m_s.regionMatches(true, m_pos, e, 0, e.length())) {
					m_pos += e.length();
					t = new Token(Formula.tErr);
					t.m_num = CellValue.parseError(e);
					m_out.add(t);
					return;
				}
			fail();
		} else if (!reference() && !number()) {
			word();
		}
	}

	private boolean number() throws CellException {
		int start = m_pos, n = m_s.length();
		while (m_pos < n && Character.isDigit(m_s.charAt(m_pos)))
			m_pos++;
		if (m_pos < n && m_s.charAt(m_pos) == m_dec)
			for (m_pos++; m_pos < n && Character.isDigit(m_s.charAt(m_pos));)
				m_pos++;
		// Neither digits nor digits after the separator: the position is restored and false
		// returned; ".5" is accepted, a lone "." is not.
		if (m_pos == start || m_pos == start + 1 && m_s.charAt(start) == m_dec) {
			m_pos = start;
			return false;
		}
		if (m_pos < n && (m_s.charAt(m_pos) == 'E' || m_s.charAt(m_pos) == 'e')) {
			int e = ++m_pos;
			if (m_pos < n && (m_s.charAt(m_pos) == '+' || m_s.charAt(m_pos) == '-'))
				m_pos++;
			while (m_pos < n && Character.isDigit(m_s.charAt(m_pos)))
				m_pos++;
			// An exponent without digits fails: both "1E" and "1E+" are refused rather than left
			// for word.
			if (!Character.isDigit(m_s.charAt(m_pos - 1)) || m_pos == e)
				fail();
		}
		Token t = new Token(Formula.tNum);
		// Double.parseDouble needs '.', so "1,5" with m_dec ',' becomes 1.5.
		t.m_num = Double.parseDouble(m_s.substring(start, m_pos).replace(m_dec, '.'));
		m_out.add(t);
		return true;
	}

	private static boolean isNameChar(char ch) {
		return Character.isLetterOrDigit(ch) || ch == '_' || ch == '.' || ch == '\\' || ch == '?';
	}

	// An optional sheet prefix and a cell, area, column or row reference; false when none.
	private boolean reference() throws CellException {
		int start = m_pos;
		Sheet sheet = null;
		String name = sheetName();
		if (name != null) {
			// A prefix ending in '!' has to name a sheet of this book.
			sheet = m_sheet.m_book.findSheet(name);
			if (sheet == null)
				throw new ReferenceException(ReferenceException.eBadRC);
		}
		Matcher m = s_area.matcher(m_s).region(m_pos, m_s.length());
		// The match is dropped when a name character or '(' follows, so "LOG10(" goes to word as a
		// function, not cell LOG10.
		if (m.lookingAt() && (m.end() >= m_s.length() || !isNameChar(m_s.charAt(m.end())) && m_s.charAt(m.end()) != '(')) {
			Token t = new Token(Formula.tRef);
			t.m_sheet = sheet;
			t.m_rc = new int[4];
			t.m_abs = new boolean[4];
			if (m.group(2) != null) {
				boolean area = m.group(6) != null;
				// For a single cell the second corner repeats the groups of the first.
				int[] v = { row(m.group(4)), col(m.group(2)), row(m.group(area ? 8 : 4)), col(m.group(area ? 6 : 2)) };
				boolean[] a = { !m.group(3).isEmpty(), !m.group(1).isEmpty(), !m.group(area ? 7 : 3).isEmpty(),
						!m.group(area ? 5 : 1).isEmpty() };
				set(t, v, a);
			} else if (m.group(10) != null) {
				set(t, new int[] { 0, col(m.group(10)), RefParser.MAX_ROW, col(m.group(12)) },
						new boolean[] { true, !m.group(9).isEmpty(), true, !m.group(11).isEmpty() });
			} else {
				set(t, new int[] { row(m.group(14)), 0, row(m.group(16)), RefParser.MAX_COL },
						new boolean[] { !m.group(13).isEmpty(), true, !m.group(15).isEmpty(), true });
			}
			// set leaves m_rc null when a corner is off the sheet; then the same text is retried
			// as a number or a word.
			if (t.m_rc != null) {
				m_pos = m.end();
				m_out.add(t);
				return true;
			}
		}
		// After a sheet prefix only a defined name may follow; word has to add exactly one tName
		// token.
		if (sheet != null) {
			int n = m_out.size();
			word();
			if (m_out.size() == n + 1 && m_out.get(n).m_type == Formula.tName) {
				m_out.get(n).m_sheet = sheet;
				return true;
			}
			fail();
		}
		m_pos = start;
		return false;
	}

	// Sets the corners (sorted), or m_rc null when one is off the sheet.
	private void set(Token t, int[] v, boolean[] a) {
		for (int i = 0; i < 4; i++)
			if (v[i] < 0 || v[i] > ((i & 1) == 0 ? RefParser.MAX_ROW : RefParser.MAX_COL)) {
				t.m_rc = null;
				return;
			}
		// Corners are swapped, with their flags, so corner 0 and 1 are top-left: "B3:A1" gives
		// rows 0..2, columns 0..1.
		for (int i = 0; i < 2; i++)
			if (v[i] > v[i + 2]) {
				int x = v[i];
				v[i] = v[i + 2];
				v[i + 2] = x;
				boolean b = a[i];
				a[i] = a[i + 2];
				a[i + 2] = b;
			}
		for (int i = 0; i < 4; i++) {
			t.m_abs[i] = a[i];
			// A relative part becomes an offset: relative A1 in a formula at row 2, column 1
			// (0-based) stores -2, -1.
			t.m_rc[i] = a[i] ? v[i] : v[i] - ((i & 1) == 0 ? m_row : m_col);
		}
	}

	private static int row(String s) {
		// The 1-based row becomes 0-based; Long and the min keep 7 digits from overflowing, and
		// "0" gives -1, which set refuses.
		return (int) Math.min(Long.parseLong(s) - 1, Integer.MAX_VALUE);
	}

	private static int col(String s) {
		int c = 0;
		for (char ch : s.toUpperCase().toCharArray())
			c = c * 26 + ch - 'A' + 1;
		return c - 1;
	}

	// 'quoted name'! or name!, else null with the position kept.
	private String sheetName() {
		int start = m_pos, n = m_s.length();
		StringBuilder b = new StringBuilder();
		if (m_pos < n && m_s.charAt(m_pos) == '\'') {
			for (m_pos++; m_pos < n; m_pos++) {
				char ch = m_s.charAt(m_pos);
				// A doubled apostrophe inside quotes stands for one; text without a closing quote
				// ends up restored.
				if (ch == '\'' && m_s.startsWith("''", m_pos))
					m_pos++;
				else if (ch == '\'')
					break;
				b.append(ch);
			}
			m_pos++;
		} else {
			while (m_pos < n && isNameChar(m_s.charAt(m_pos)))
				b.append(m_s.charAt(m_pos++));
		}
		// Both a non-empty name and '!' are needed; otherwise "A1" and the like are left in place
		// for the cell pattern.
		if (m_pos < n && m_s.charAt(m_pos) == '!' && b.length() > 0) {
			m_pos++;
			return b.toString();
		}
		m_pos = start;
		return null;
	}

	// A function call, TRUE/FALSE or a defined name.
	private void word() throws CellException {
		int start = m_pos;
		while (m_pos < m_s.length() && isNameChar(m_s.charAt(m_pos)))
			m_pos++;
		// An empty match means a token such as ")" or "*" where an operand belongs.
		if (m_pos == start || Character.isDigit(m_s.charAt(start)))
			fail();
		String w = m_s.substring(start, m_pos);
		if (eat("(")) {
			String name = w.toUpperCase();
			// The "_XLFN." prefix is dropped, so the function is stored by its plain name.
			if (name.startsWith("_XLFN."))
				name = name.substring(6);
			int argc = 0;
			if (!eat(")")) {
				do {
					skip();
					char ch = m_pos < m_s.length() ? m_s.charAt(m_pos) : 0;
					// An empty slot, as in F(1,,2), gets a missing-argument token and still
					// counts: argc is 3.
					if (ch == m_sep || ch == ')')
						op(Formula.tMissing, null);
					else
						compare();
					argc++;
				} while (eat(String.valueOf(m_sep)));
				if (!eat(")"))
					fail();
			}
			// IF takes 2 or 3 arguments; any call is refused past 255.
			if (name.equals("IF") && (argc < 2 || argc > 3) || argc > 255)
				fail();
			Token t = new Token(Formula.tFunc);
			t.m_text = name;
			t.m_argc = argc;
			m_out.add(t);
		} else if (w.equalsIgnoreCase("TRUE") || w.equalsIgnoreCase("FALSE")) {
			Token t = new Token(Formula.tBool);
			t.m_num = w.equalsIgnoreCase("TRUE") ? 1 : 0;
			m_out.add(t);
		} else {
			op(Formula.tName, w);
		}
	}
}
