package R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The calc engine's writer of the formulas of a book into a file: before a write it builds the
 * table of the sheets that the formulas name (the file's external sheet table), in the order the
 * formulas first name them; then it turns each formula's tokens into BIFF8 formula tokens.
 */
public class FormulaWriter {
	/**
	 * The token written is 0x03 plus the index, the reverse of FormulaReader's reading, so the
	 * order must match its list.
	 */
	private static final String[] s_binary = { "+", "-", "*", "/", "^", "&", "<", "<=", "=", ">=", ">", "<>" };
	// operand classes of the tokens: reference, value
	private static final int REF = 0x20, VAL = 0x40;

	private final Workbook m_book;
	private final ArrayList<Sheet> m_externSheets = new ArrayList<>();

	public FormulaWriter(Workbook book) {
		m_book = book;
	}

	public void prepareAllTablesForWrite() {
		// The table is rebuilt on each call, in the order of first use: cell formulas first, then
		// names.
		m_externSheets.clear();
		SheetCells.visit(m_book, new SheetCells.FormulaVisitor() {
			public void visit(Sheet sheet, int row, int col, Formula f) {
				addExternSheets(f);
			}
		});
		for (int i = 0; i < m_book.getDefinedNameCount(); i++)
			addExternSheets(m_book.getDefinedName(i).getFormula());
	}

	void addExternSheets(Formula f) {
		if (f != null)
			for (Formula.Token t : f.getTokens())
				if (t.m_sheet != null && t.m_type == Formula.tRef && !m_externSheets.contains(t.m_sheet))
					m_externSheets.add(t.m_sheet);
	}

	/** The index of sheet in the external sheet table, -1 when no formula names it. */
	public int getExternSheetIndex(Sheet sheet) {
		return m_externSheets.indexOf(sheet);
	}

	/** The sheets of the external sheet table, in its order. */
	public ArrayList<Sheet> getExternSheets() {
		// The live list: writeRef may still append to it while formulas are encoded.
		return m_externSheets;
	}

	// a token with the tokens of its operands
	private static final class Node {
		final Formula.Token m_token;
		final Node[] m_args;

		Node(Formula.Token token, Node[] args) {
			m_token = token;
			m_args = args;
		}
	}

	/**
	 * The BIFF8 tokens of f, the formula of the cell row, col (for a defined name, name is true and
	 * relative parts count from A1). A function outside the file format's table, or with another
	 * argument count than the table's fixed one, is not written: null.
	 */
	public byte[] encode(Formula f, Sheet sheet, int row, int col, boolean name) {
		// The tokens are in postfix order; each operator takes its operands off this stack to
		// rebuild the tree.
		ArrayList<Node> stack = new ArrayList<>();
		for (Formula.Token t : f.getTokens()) {
			int n;
			switch (t.m_type) {
			case Formula.tBinary: case Formula.tUnion: case Formula.tRange:
				n = 2;
				break;
			case Formula.tUnary: case Formula.tPercent: case Formula.tParen:
				n = 1;
				break;
			case Formula.tFunc:
				n = t.m_argc;
				break;
			default:
				n = 0;
			}
			if (n > stack.size())
				return null;
			Node[] args = new Node[n];
			// Operands are taken off in reverse, so args[0] is the first one.
			for (int i = n; --i >= 0; )
				args[i] = stack.remove(stack.size() - 1);
			stack.add(new Node(t, args));
		}
		// Exactly one tree must be left; otherwise the formula is not written.
		if (stack.size() != 1)
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Names are written in the reference class with relative parts counted from A1; cells are
		// written in the value class.
		return emit(stack.get(0), name ? REF : VAL, sheet, name ? 0 : row, name ? 0 : col, out) ? out.toByteArray() : null;
	}

	private boolean emit(Node node, int cls, Sheet sheet, int row, int col, ByteArrayOutputStream out) {
		Formula.Token t = node.m_token;
		switch (t.m_type) {
		case Formula.tNum:
			// The two-byte form holds only whole numbers from 0 to 65535, and not -0.0. For
			// example, 3.0 takes 3 bytes, while 3.5 or -0.0 takes 9.
			if (t.m_num >= 0 && t.m_num <= 65535 && t.m_num == Math.rint(t.m_num) && !(t.m_num == 0 && 1 / t.m_num < 0)) {
				out.write(0x1e);
				word(out, (int) t.m_num);
			} else {
				out.write(0x1f);
				long bits = Double.doubleToLongBits(t.m_num);
				for (int i = 0; i < 8; i++)
					out.write((int) (bits >>> (8 * i)));
			}
			return true;
		case Formula.tStr: {
			// The count is one byte, so a string is cut to 255 chars.
			String s = t.m_text.length() > 255 ? t.m_text.substring(0, 255) : t.m_text;
			out.write(0x17);
			out.write(s.length());
			writeChars(out, s);
			return true;
		}
		case Formula.tBool:
			out.write(0x1d);
			out.write(t.m_num != 0 ? 1 : 0);
			return true;
		case Formula.tErr:
			out.write(0x1c);
			out.write((int) t.m_num);
			return true;
		case Formula.tMissing:
			out.write(0x16);
			return true;
		case Formula.tRef:
			writeRef(t, cls, row, col, out);
			return true;
		case Formula.tName: {
			int index = nameIndex(t.m_text, sheet);
			if (index < 0) {
				out.write(0x1c);
				out.write(29); // #NAME?
			} else {
				// Gives 0x23 or 0x43: the index counted from 1, then the zero word FormulaReader
				// skips.
				out.write(0x03 | cls);
				word(out, index + 1);
				word(out, 0);
			}
			return true;
		}
		case Formula.tBinary: {
			int op = Arrays.asList(s_binary).indexOf(t.m_text);
			if (op < 0)
				return false;
			// Postfix order: both operands before the operator, each as a value.
			if (!emit(node.m_args[0], VAL, sheet, row, col, out) || !emit(node.m_args[1], VAL, sheet, row, col, out))
				return false;
			out.write(0x03 + op);
			return true;
		}
		case Formula.tUnion:
		case Formula.tRange:
			if (!emit(node.m_args[0], REF, sheet, row, col, out) || !emit(node.m_args[1], REF, sheet, row, col, out))
				return false;
			out.write(t.m_type == Formula.tUnion ? 0x10 : 0x11);
			return true;
		case Formula.tUnary:
		case Formula.tPercent:
			if (!emit(node.m_args[0], VAL, sheet, row, col, out))
				return false;
			out.write(t.m_type == Formula.tPercent ? 0x14 : "-".equals(t.m_text) ? 0x13 : 0x12);
			return true;
		case Formula.tParen:
			// Parentheses keep the class asked of them.
			if (!emit(node.m_args[0], cls, sheet, row, col, out))
				return false;
			out.write(0x15);
			return true;
		case Formula.tFunc:
			return emitFunction(node, sheet, row, col, out);
		default:
			return false;
		}
	}

	// ptgFunc (a fixed argument count) or ptgFuncVar with the file's function number; IF gets the
	// tAttrIf and tAttrSkip Excel needs
	private boolean emitFunction(Node node, Sheet sheet, int row, int col, ByteArrayOutputStream out) {
		Formula.Token t = node.m_token;
		// Names are compared in upper case. A null text looks up "", which the table does not
		// hold, so it is refused.
		int i = Arrays.asList(FormulaReader.s_funcNames).indexOf(t.m_text == null ? "" : t.m_text.toUpperCase());
		char fixed = i < 0 ? '.' : FormulaReader.s_funcArgs.charAt(i);
		Node[] args = node.m_args;
		if (i < 0 || fixed != '.' && fixed - '0' != args.length)
			return false;
		// Function 1 is IF. The order is: condition, jump past the true part, true part, then a
		// skip past the false part if there is one, the false part, and a skip over the function
		// token.
		if (i == 1 && args.length >= 2 && args.length <= 3) {
			ByteArrayOutputStream part = new ByteArrayOutputStream();
			if (!emit(args[0], VAL, sheet, row, col, out) || !emit(args[1], REF, sheet, row, col, part))
				return false;
			byte[] truePart = part.toByteArray();
			// The jump passes the true part and the 4-byte skip after it; for example, a 5-byte
			// true part gives 9.
			attr(out, 0x02, truePart.length + 4);
			out.write(truePart, 0, truePart.length);
			if (args.length == 3) {
				part.reset();
				if (!emit(args[2], REF, sheet, row, col, part))
					return false;
				byte[] falsePart = part.toByteArray();
				// Skip counts are one less than the bytes passed: the false part, the last 4-byte
				// skip and the 4-byte function token. For example, 9 bytes gives 16.
				attr(out, 0x08, falsePart.length + 4 + 4 - 1);
				out.write(falsePart, 0, falsePart.length);
			}
			// Passes the 4-byte function token (token, count, number), less one.
			attr(out, 0x08, 4 - 1);
		} else {
			for (Node a : args)
				if (!emit(a, REF, sheet, row, col, out))
					return false;
		}
		// Only the variable form carries the count byte.
		out.write(fixed == '.' ? 0x42 : 0x41);
		if (fixed == '.')
			out.write(args.length);
		word(out, i);
		return true;
	}

	private static void attr(ByteArrayOutputStream out, int flags, int w) {
		out.write(0x19);
		out.write(flags);
		word(out, w);
	}

	/**
	 * A cell or area reference, through the external sheet table when it names a sheet; rows past
	 * 65535 and columns past 255 are cut there, so whole columns and rows fill the file's grid.
	 */
	private void writeRef(Formula.Token t, int cls, int row, int col, ByteArrayOutputStream out) {
		int[] v = new int[4];
		for (int i = 0; i < 4; i++)
			v[i] = Math.min(t.get(i, row, col), (i & 1) == 0 ? 65535 : 255);
		// Corners that differ in place or in absoluteness make an area.
		boolean area = v[0] != v[2] || v[1] != v[3] || t.m_abs[0] != t.m_abs[2] || t.m_abs[1] != t.m_abs[3];
		int ixti = -1;
		if (t.m_sheet != null) {
			ixti = getExternSheetIndex(t.m_sheet);
			// A sheet not seen by prepareAllTablesForWrite is appended so that its index stays
			// valid. The table can grow during encode, so it must be written after the formulas.
			if (ixti < 0) {
				m_externSheets.add(t.m_sheet);
				ixti = m_externSheets.size() - 1;
			}
		}
		// With cls, these give 0x3a and 0x3b or 0x24 and 0x25 in the reference class, and 0x40
		// higher in the value class.
		out.write((ixti >= 0 ? (area ? 0x1b : 0x1a) : (area ? 0x05 : 0x04)) | cls);
		if (ixti >= 0)
			word(out, ixti);
		word(out, v[0]);
		if (area)
			word(out, v[2]);
		// A clear flag means absolute: 0x8000 for the row and 0x4000 for the column.
		word(out, v[1] | (t.m_abs[0] ? 0 : 0x8000) | (t.m_abs[1] ? 0 : 0x4000));
		if (area)
			word(out, v[3] | (t.m_abs[2] ? 0 : 0x8000) | (t.m_abs[3] ? 0 : 0x4000));
	}

	/** The index of the book's name with this text, the one of sheet before a book-wide one; -1 if none. */
	public int nameIndex(String text, Sheet sheet) {
		int found = -1;
		for (int i = 0; i < m_book.getDefinedNameCount(); i++) {
			DefinedName n = m_book.getDefinedName(i);
			// A name matches by either its direct text or getName.
			if (text != null && (text.equalsIgnoreCase(n.getNameDirect()) || text.equalsIgnoreCase(n.getName()))) {
				if (n.m_sheet == sheet)
					return i;
				// A name of sheet returns at once. Otherwise the last book-wide match wins, or the
				// first match of another sheet when no book-wide one exists.
				if (found < 0 || n.m_sheet == null)
					found = i;
			}
		}
		return found;
	}

	private static void word(ByteArrayOutputStream out, int w) {
		out.write(w);
		// Low byte first; write keeps only the low 8 bits.
		out.write(w >> 8);
	}

	// the option byte of a string and its chars: one byte each when all fit
	static void writeChars(ByteArrayOutputStream out, String s) {
		boolean wide = false;
		for (int i = 0; i < s.length(); i++)
			wide |= s.charAt(i) > 255;
		out.write(wide ? 1 : 0);
		for (int i = 0; i < s.length(); i++) {
			out.write(s.charAt(i));
			if (wide)
				out.write(s.charAt(i) >> 8);
		}
	}
}
