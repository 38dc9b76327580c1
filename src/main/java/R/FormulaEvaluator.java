package R;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;

import text.collation.CellValue;

import R.Formula.Token;

/**
 * Evaluates the tokens of a formula for one cell with the result types of the spreadsheet: a
 * number (Double), a text (String), a logical (Boolean), an error (Integer, its code: 0 #NULL!,
 * 7 #DIV/0!, 15 #VALUE!, 23 #REF!, 29 #NAME?, 36 #NUM!, 42 #N/A), a reference (Ref, or Ref[] for a
 * union) or an array (Object[][]). A reference used as a value takes the cell in the formula's row
 * or column; in array mode it gives the array of its values.
 */
class FormulaEvaluator {
	/**
	 * Errors are boxed Integers and numbers are always Doubles, so an Integer anywhere in a result
	 * means an error.
	 */
	static final Integer eNull = 0, eDiv0 = 7, eValue = 15, eRef = 23, eName = 29, eNum = 36, eNA = 42;
	/** The value of an empty cell. */
	static final Object EMPTY = new Object();

	/** An area of a sheet; named tells whether the formula named the sheet. */
	static final class Ref {
		final Sheet m_sheet;
		final boolean m_named;
		final int r1, c1, r2, c2;

		Ref(Sheet sheet, boolean named, int top, int left, int bottom, int right) {
			m_sheet = sheet;
			m_named = named;
			r1 = top;
			c1 = left;
			r2 = bottom;
			c2 = right;
		}
	}

	private final CalcEngine m_engine;
	private final Sheet m_sheet;
	private final int m_row, m_col;
	private final boolean m_array;
	/**
	 * Nesting of defined names being run; past 64 a name gives #REF!, which stops a name that
	 * refers to itself.
	 */
	private int m_depth;

	FormulaEvaluator(CalcEngine engine, Sheet sheet, int row, int col, boolean array) {
		m_engine = engine;
		m_sheet = sheet;
		m_row = row;
		m_col = col;
		m_array = array;
	}

	/** The result of the formula: a reference stays one. */
	Object run(Formula f) {
		// Tokens come in reverse Polish order, so each operator pops its operands, the right one
		// first.
		ArrayDeque<Object> st = new ArrayDeque<Object>();
		for (Token t : f.m_tokens) {
			switch (t.m_type) {
			case Formula.tNum:
				st.push(t.m_num);
				break;
			case Formula.tStr:
				st.push(t.m_text);
				break;
			case Formula.tBool:
				st.push(t.m_num != 0);
				break;
			case Formula.tErr:
				st.push((int) t.m_num);
				break;
			case Formula.tMissing:
				st.push(EMPTY);
				break;
			// Grouping is already held by the token order.
			case Formula.tParen:
				break;
			case Formula.tRef:
				st.push(ref(t));
				break;
			case Formula.tName:
				st.push(name(t));
				break;
			case Formula.tUnary: {
				Object a = st.pop();
				// Minus is 0 - x, so a text that reads as a number is converted and TRUE gives -1.
				st.push(t.m_text.equals("+") ? value(a) : map(value(a), null, new Op() {
					public Object apply(Object x, Object y) {
						return arith("-", 0d, x);
					}
				}));
				break;
			}
			case Formula.tPercent:
				st.push(map(value(st.pop()), null, new Op() {
					public Object apply(Object x, Object y) {
						return arith("/", x, 100d);
					}
				}));
				break;
			case Formula.tRange:
			case Formula.tUnion: {
				// Not turned into values: ':' and union work on the references themselves.
				Object b = st.pop(), a = st.pop();
				st.push(refOp(t.m_type == Formula.tRange, a, b));
				break;
			}
			case Formula.tBinary: {
				// b is popped first because it was pushed last.
				Object b = value(st.pop()), a = value(st.pop());
				String op = t.m_text;
				st.push(map(a, b, new Op() {
					public Object apply(Object x, Object y) {
						return op.equals("&") ? concat(x, y) : "+-*/^".contains(op) ? arith(op, x, y) : compare(op, x, y);
					}
				}));
				break;
			}
			case Formula.tFunc: {
				Object[] args = new Object[t.m_argc];
				// Filled from the end because the last argument is on top of the stack.
				for (int i = args.length; --i >= 0;)
					args[i] = st.pop();
				// Arguments go in raw, so a function still sees references and unions.
				st.push(FormulaFunctions.call(this, t.m_text, args));
				break;
			}
			default:
				st.push(eValue);
			}
		}
		// An empty stack gives #VALUE!; otherwise only the top item is returned.
		return st.isEmpty() ? eValue : st.pop();
	}

	private Object ref(Token t) {
		Sheet s = t.m_sheet != null ? t.m_sheet : m_sheet;
		// A sheet the book no longer holds at its index gives #REF!.
		if (s == null || s.m_book.getSheetImpl(s.m_sheetIndex) != s)
			return eRef;
		return new Ref(s, t.m_sheet != null, t.get(0, m_row, m_col), t.get(1, m_row, m_col), t.get(2, m_row, m_col),
				t.get(3, m_row, m_col));
	}

	// The result of the name's formula, seen from this cell; #NAME? for an unknown name.
	private Object name(Token t) {
		Workbook book = t.m_sheet != null ? t.m_sheet.m_book : m_sheet.m_book;
		DefinedName dn = t.m_sheet != null ? book.findDefinedName(t.m_text, t.m_sheet)
				: book.findBestDefinedName(t.m_text, m_sheet);
		if (dn == null || dn.m_formula == null)
			return eName;
		// The depth must drop again in the finally block, even when run throws, or later names
		// would hit the limit.
		if (++m_depth > 64)
			return eRef;
		try {
			return run(dn.m_formula);
		} finally {
			m_depth--;
		}
	}

	/**
	 * An error operand wins, the left one first; any other non-reference gives #VALUE!.
	 */
	private static Object refOp(boolean range, Object a, Object b) {
		if (a instanceof Integer)
			return a;
		if (b instanceof Integer)
			return b;
		ArrayList<Ref> list = new ArrayList<Ref>();
		for (Object o : new Object[] { a, b })
			if (o instanceof Ref)
				list.add((Ref) o);
			else if (o instanceof Ref[])
				list.addAll(Arrays.asList((Ref[]) o));
			else
				return eValue;
		if (!range)
			return list.toArray(new Ref[0]);
		// ':' gives the bounding area of all parts, e.g. A1:B2 and C5 give A1:C5; every part must
		// be on the first one's sheet.
		Ref f = list.get(0);
		int r1 = f.r1, c1 = f.c1, r2 = f.r2, c2 = f.c2;
		for (Ref r : list) {
			if (r.m_sheet != f.m_sheet)
				return eValue;
			r1 = Math.min(r1, r.r1);
			c1 = Math.min(c1, r.c1);
			r2 = Math.max(r2, r.r2);
			c2 = Math.max(c2, r.c2);
		}
		// The result keeps the first operand's named flag.
		return new Ref(f.m_sheet, f.m_named, r1, c1, r2, c2);
	}

	/** The value of a cell (EMPTY when it is empty); a formula cell is calculated first when due. */
	Object cell(Sheet sheet, int row, int col) {
		Cell c = sheet.getCell(row, col);
		if (c == null)
			return EMPTY;
		if (c.isFormula())
			m_engine.calcCell(sheet, row, col, c);
		return of(c.m_value);
	}

	static Object of(CellValue v) {
		switch (v.getType()) {
		case CellValue.eNumber:
			return v.m_nNumber;
		case CellValue.eText:
			return v.m_text;
		case CellValue.eLogical:
			return v.m_nNumber != 0;
		case CellValue.eError:
			return (int) v.m_nNumber;
		default:
			return EMPTY;
		}
	}

	/**
	 * A reference as a value: one cell gives its value, an area the cell in this row or column
	 * (else #VALUE!), or in array mode the array of its values; a union gives #VALUE!.
	 */
	Object value(Object o) {
		if (o instanceof Ref[])
			return eValue;
		if (!(o instanceof Ref))
			return o;
		Ref r = (Ref) o;
		// One cell always gives its value, even in array mode.
		if (r.r1 == r.r2 && r.c1 == r.c2)
			return cell(r.m_sheet, r.r1, r.c1);
		if (m_array)
			return toArray(r);
		// Implicit intersection: B1:B10 used in row 5 gives B5.
		if (r.c1 == r.c2 && m_row >= r.r1 && m_row <= r.r2)
			return cell(r.m_sheet, m_row, r.c1);
		if (r.r1 == r.r2 && m_col >= r.c1 && m_col <= r.c2)
			return cell(r.m_sheet, r.r1, m_col);
		return eValue;
	}

	Object[][] toArray(Ref r) {
		// Rows past getRow2() are left out but one row always stays: r1 = 0, r2 = 999 with
		// getRow2() = 9 gives 10 rows. Columns are not clipped.
		int rows = Math.min(r.r2, Math.max(r.m_sheet.getRow2(), r.r1)) - r.r1 + 1;
		Object[][] a = new Object[rows][r.c2 - r.c1 + 1];
		for (int i = 0; i < a.length; i++)
			for (int j = 0; j < a[i].length; j++)
				a[i][j] = cell(r.m_sheet, r.r1 + i, r.c1 + j);
		return a;
	}

	interface Op {
		Object apply(Object a, Object b);
	}

	/** op over a and b, element by element when one is an array (a missing element is #N/A). */
	static Object map(Object a, Object b, Op op) {
		if (!(a instanceof Object[][]) && !(b instanceof Object[][]))
			return op.apply(a, b);
		// The output takes the larger size in each direction.
		int rows = Math.max(rows(a), rows(b)), cols = Math.max(cols(a), cols(b));
		Object[][] out = new Object[rows][cols];
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < cols; j++) {
				Object x = at(a, i, j), y = at(b, i, j);
				// A #N/A element from an array operand, such as one past its end, goes straight to
				// the output without calling op.
				out[i][j] = x == eNA && a instanceof Object[][] || y == eNA && b instanceof Object[][] ? eNA : op.apply(x, y);
			}
		return out;
	}

	static int rows(Object o) {
		return o instanceof Object[][] ? ((Object[][]) o).length : 1;
	}

	static int cols(Object o) {
		return o instanceof Object[][] ? ((Object[][]) o)[0].length : 1;
	}

	/** Element (i, j); a single row or column repeats, past the end is #N/A. */
	static Object at(Object o, int i, int j) {
		if (!(o instanceof Object[][]))
			return o;
		Object[][] a = (Object[][]) o;
		// A single row repeats down and a single column across, so 1x3 with 3x1 gives 3x3.
		if (a.length == 1)
			i = 0;
		if (a[0].length == 1)
			j = 0;
		return i < a.length && j < a[0].length ? a[i][j] : eNA;
	}

	/** A value as a number: a logical gives 1 or 0, a text that reads as a number that number. */
	static Object number(Object o) {
		if (o instanceof Double || o instanceof Integer)
			return o;
		if (o instanceof Boolean)
			return (Boolean) o ? 1d : 0d;
		if (o == EMPTY || o == null)
			return 0d;
		if (o instanceof String) {
			try {
				String s = ((String) o).trim();
				// Double.parseDouble takes a trailing type suffix such as "1d" or "2F"; the check
				// keeps those texts from reading as numbers.
				if (!s.isEmpty() && !s.endsWith("d") && !s.endsWith("D") && !s.endsWith("f") && !s.endsWith("F"))
					return Double.parseDouble(s);
			} catch (NumberFormatException e) {
			}
		}
		return eValue;
	}

	static String text(Object o) {
		if (o instanceof Double)
			return Formula.formatNumber((Double) o, '.');
		if (o instanceof Boolean)
			return (Boolean) o ? "TRUE" : "FALSE";
		// Errors must not reach this line; concat returns them before calling.
		return o == EMPTY ? "" : (String) o;
	}

	static Object check(double d) {
		// Overflow or NaN becomes #NUM!, e.g. 1e308 * 10.
		return Double.isNaN(d) || Double.isInfinite(d) ? eNum : (Object) d;
	}

	static Object arith(String op, Object a, Object b) {
		a = number(a);
		b = number(b);
		// When both are errors the left one is returned.
		if (a instanceof Integer)
			return a;
		if (b instanceof Integer)
			return b;
		double x = (Double) a, y = (Double) b;
		switch (op.charAt(0)) {
		case '+':
			return check(x + y);
		case '-':
			return check(x - y);
		case '*':
			return check(x * y);
		case '/':
			return y == 0 ? eDiv0 : check(x / y);
		default:
			// '^': 0^0 gives #NUM! and 0 to a negative power #DIV/0!; (-8)^(1/3) is NaN, so #NUM!.
			return x == 0 && y <= 0 ? (y == 0 ? eNum : eDiv0) : check(Math.pow(x, y));
		}
	}

	static Object concat(Object a, Object b) {
		if (a instanceof Integer)
			return a;
		if (b instanceof Integer)
			return b;
		return text(a) + text(b);
	}

	// Numbers sort before texts, texts before logicals; texts compare ignoring case.
	static Object compare(String op, Object a, Object b) {
		if (a instanceof Integer)
			return a;
		if (b instanceof Integer)
			return b;
		// An empty side takes the other side's kind: empty = "", empty = FALSE and empty = 0 are
		// all TRUE; two empties compare as 0 and 0.
		if (a == EMPTY)
			a = b instanceof String ? "" : b instanceof Boolean ? Boolean.FALSE : (Object) 0d;
		if (b == EMPTY)
			b = a instanceof String ? "" : a instanceof Boolean ? Boolean.FALSE : (Object) 0d;
		// Kind ranks: number 0, text 1, logical 2.
		int ka = a instanceof Double ? 0 : a instanceof String ? 1 : 2, kb = b instanceof Double ? 0 : b instanceof String ? 1 : 2;
		int c = ka != kb ? Integer.compare(ka, kb)
				: ka == 0 ? Double.compare((Double) a, (Double) b)
				: ka == 1 ? ((String) a).compareToIgnoreCase((String) b) : Boolean.compare((Boolean) a, (Boolean) b);
		switch (op) {
		case "=":
			return c == 0;
		case "<>":
			return c != 0;
		case "<":
			return c < 0;
		case ">":
			return c > 0;
		case "<=":
			return c <= 0;
		// Any operator not matched above is taken as ">=".
		default:
			return c >= 0;
		}
	}
}
