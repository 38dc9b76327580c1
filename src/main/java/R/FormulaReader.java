package R;

import java.util.ArrayList;

import core.ReadException;

import numeric.DoubleMath;

/**
 * The calc engine's reader of the formulas in a BIFF8 file, bound to the book being read: it
 * turns the file's formula tokens into Formula tokens, with the external sheets and supporting
 * books that 3-D references and names go through. A formula that uses what the engine cannot read
 * (functions outside the file format's table, intersections, array constants, other books) is
 * read as none, so that its cell keeps the value the file gives.
 */
public class FormulaReader implements FormulaSheetReader {
	// the functions of the file format by their number (null where it has none), and the argument
	// count of each that takes a fixed number ('.' where the count varies)
	static final String[] s_funcNames = { "COUNT", "IF", "ISNA", "ISERROR", "SUM", "AVERAGE", "MIN", "MAX", "ROW",
			"COLUMN", "NA", "NPV", "STDEV", "DOLLAR", "FIXED", "SIN", "COS", "TAN", "ATAN", "PI", "SQRT", "EXP", "LN",
			"LOG10", "ABS", "INT", "SIGN", "ROUND", "LOOKUP", "INDEX", "REPT", "MID", "LEN", "VALUE", "TRUE", "FALSE",
			"AND", "OR", "NOT", "MOD", "DCOUNT", "DSUM", "DAVERAGE", "DMIN", "DMAX", "DSTDEV", "VAR", "DVAR", "TEXT",
			"LINEST", "TREND", "LOGEST", "GROWTH", "GOTO", null, "RETURN", "PV", "FV", "NPER", "PMT", "RATE", "MIRR",
			"IRR", "RAND", "MATCH", "DATE", "TIME", "DAY", "MONTH", "YEAR", "WEEKDAY", "HOUR", "MINUTE", "SECOND",
			"NOW", "AREAS", "ROWS", "COLUMNS", "OFFSET", "ABSREF", "RELREF", "ARGUMENT", "SEARCH", "TRANSPOSE", "ERROR",
			"STEP", "TYPE", null, null, null, null, null, null, null, null, null, null, "ATAN2", "ASIN", "ACOS",
			"CHOOSE", "HLOOKUP", "VLOOKUP", null, null, "ISREF", null, null, null, "LOG", "EXEC", "CHAR", "LOWER",
			"UPPER", "PROPER", "LEFT", "RIGHT", "EXACT", "TRIM", "REPLACE", "SUBSTITUTE", "CODE", null, null, "FIND",
			"CELL", "ISERR", "ISTEXT", "ISNUMBER", "ISBLANK", "T", "N", null, null, null, null, null, null, null, null,
			"DATEVALUE", "TIMEVALUE", "SLN", "SYD", "DDB", null, null, null, "INDIRECT", null, "CALL", null, null, null,
			null, null, null, null, null, null, null, null, "CLEAN", "MDETERM", "MINVERSE", "MMULT", null, "IPMT",
			"PPMT", "COUNTA", null, null, null, null, null, null, null, null, null, null, null, null, null, "PRODUCT",
			"FACT", "GET.CELL", "GET.WORKSPACE", "GET.WINDOW", "GET.DOCUMENT", "DPRODUCT", "ISNONTEXT", null, null,
			"STDEVP", "VARP", "DSTDEVP", "DVARP", "TRUNC", "ISLOGICAL", "DCOUNTA", null, null, null, null, "USDOLLAR",
			"FINDB", "SEARCHB", "REPLACEB", "LEFTB", "RIGHTB", "MIDB", "LENB", "ROUNDUP", "ROUNDDOWN", "ASC", "DBCS",
			"RANK", null, null, "ADDRESS", "DAYS360", "TODAY", "VDB", null, null, "END.IF", null, "MEDIAN",
			"SUMPRODUCT", "SINH", "COSH", "TANH", "ASINH", "ACOSH", "ATANH", "DGET", null, null, "LAST.ERROR", null,
			null, null, null, null, "INFO", null, null, "DB", null, null, null, null, "FREQUENCY", null, null, null,
			null, "EVALUATE", null, null, null, "ERROR.TYPE", "APP.TITLE", "WINDOW.TITLE", "SAVE.TOOLBAR",
			"ENABLE.TOOL", "PRESS.TOOL", "REGISTER.ID", "GET.WORKBOOK", "AVEDEV", "BETADIST", "GAMMALN", "BETAINV",
			"BINOMDIST", "CHIDIST", "CHIINV", "COMBIN", "CONFIDENCE", "CRITBINOM", "EVEN", "EXPONDIST", "FDIST", "FINV",
			"FISHER", "FISHERINV", "FLOOR", "GAMMADIST", "GAMMAINV", "CEILING", "HYPGEOMDIST", "LOGNORMDIST", "LOGINV",
			"NEGBINOMDIST", "NORMDIST", "NORMSDIST", "NORMINV", "NORMSINV", "STANDARDIZE", "ODD", "PERMUT", "POISSON",
			"TDIST", "WEIBULL", "SUMXMY2", "SUMX2MY2", "SUMX2PY2", "CHITEST", "CORREL", "COVAR", "FORECAST", "FTEST",
			"INTERCEPT", "PEARSON", "RSQ", "STEYX", "SLOPE", "TTEST", "PROB", "DEVSQ", "GEOMEAN", "HARMEAN", "SUMSQ",
			"KURT", "SKEW", "ZTEST", "LARGE", "SMALL", "QUARTILE", "PERCENTILE", "PERCENTRANK", "MODE", "TRIMMEAN",
			"TINV", null, null, null, "CONCATENATE", "POWER", null, null, null, null, "RADIANS", "DEGREES", "SUBTOTAL",
			"SUMIF", "COUNTIF", "COUNTBLANK", null, null, "ISPMT", "DATEDIF", "DATESTRING", "NUMBERSTRING", "ROMAN",
			null, null, null, "GETPIVOTDATA", "HYPERLINK", "PHONETIC", "AVERAGEA", "MAXA", "MINA", "STDEVPA", "VARPA",
			"STDEVA", "VARA" };
	static final String s_funcArgs = "..11......0....1111011111112..231100..12333333.32....1.1.....3.0.33111.1110111.2"
			+ "2..1.01..........211.....1.....1111..214.1....111111........1134..................1112.........."
			+ "........1.1..31....33.13.......4..312211.....0...0...1111113..0.....1.......2....1...1...33....1"
			+ ".42223313331124324333413131233422222232222224........2222..22....2....11..21..4312......1.......";
	private static final String[] s_binary = { "+", "-", "*", "/", "^", "&", "<", "<=", "=", ">=", ">", "<>" };

	private final Workbook m_book;
	// supporting books: true for the book itself
	private final ArrayList<Boolean> m_supBooks = new ArrayList<>();
	private final ArrayList<ExternSheetRef> m_externSheets = new ArrayList<>();
	// name tokens read before all names were known, with the index of their name
	private final ArrayList<Formula.Token> m_pendingNames = new ArrayList<>();
	private final ArrayList<Integer> m_pendingIndexes = new ArrayList<>();
	private final ArrayList<Formula> m_formulas = new ArrayList<>();
	private final ArrayList<String> m_externNames = new ArrayList<>();
	// what the shared-view records name
	private String m_sharedField, m_sharedGrouping, m_sharedVName;
	private int m_sharedVRefFirst, m_sharedVRefLast;

	public FormulaReader(Workbook book) {
		m_book = book;
	}

	/** A formula of the book's formula list (the proprietary block records), or null. */
	public Formula getFormulaFromIndex(int index, int sheetIndex) {
		return index >= 0 && index < m_formulas.size() ? m_formulas.get(index) : null;
	}

	/** External names name add-in functions and other books' names, which the engine does not compute. */
	public void readExternName(String name, boolean builtIn, int options) {
		m_externNames.add(name);
	}

	public Sheet getSheetFromOldIndex(int oldIndex) {
		return m_book.getSheetImpl(oldIndex);
	}

	public void readExternSheet(Sheet sheet, int index, ExternSheetRef ref) {
		while (m_externSheets.size() <= index)
			m_externSheets.add(null);
		m_externSheets.set(index, ref);
	}

	public void readExternSheet(int supBookIndex, int firstSheet, int lastSheet, int refIndex, int flags) {
		readExternSheet(null, refIndex, new ExternSheetRef(supBookIndex, firstSheet, lastSheet));
	}

	public void readSupBook(boolean selfRef, boolean addIn, String fileName, String[] sheetNames) {
		m_supBooks.add(selfRef);
	}

	public void readSharedField(String name) {
		m_sharedField = name;
	}

	public void readSharedGrouping(String name) {
		m_sharedGrouping = name;
	}

	public void readSharedVName(String name) {
		m_sharedVName = name;
	}

	public void readSharedVRef(int first, int last) {
		m_sharedVRefFirst = first;
		m_sharedVRefLast = last;
	}

	/** The book's formula list that the block records point into: each formula's length and tokens, to the record's end. */
	public void readFormulas(BiffWorkbookReader reader) throws Exception {
		while (reader.bytesLeft() >= 2) {
			int len = reader.getWord();
			m_formulas.add(readFormula(reader.m_buf, reader.pos, len, len, reader.getSheet(), 0, 0, 0));
			reader.skip(len);
		}
	}

	/** A consolidation range: rows, columns and the sheet or file it is on. */
	public ConsolidatedRange readConsolidationRange(BiffWorkbookReader reader, boolean isRef) throws ReadException {
		try {
			ConsolidatedRange range = new ConsolidatedRange(reader.readRow(), reader.readRow(), reader.get(), reader.get());
			range.m_name = isRef && reader.bytesLeft() > 2 ? reader.readString() : null;
			return range;
		} catch (Exception e) {
			throw new ReadException(String.valueOf(e.getMessage()));
		}
	}

	/** The names of the book are known now: the name tokens get their text. */
	public void finishGlobals() throws ReadException {
		for (int i = 0; i < m_pendingNames.size(); i++) {
			int index = m_pendingIndexes.get(i);
			if (index >= m_book.getDefinedNameCount())
				throw new ReadException("no name " + (index + 1));
			m_pendingNames.get(i).m_text = m_book.getDefinedName(index).getName();
		}
		m_pendingNames.clear();
		m_pendingIndexes.clear();
	}

	public void finishSheet(Sheet sheet) {
		sheet.shrink();
	}

	/**
	 * The formula of the length bytes at offset of data, for the cell row, col of sheet (mask
	 * 8192 cell, 24576 array, 32768 name); null when it uses what the engine cannot read.
	 */
	public Formula readFormula(byte[] data, int offset, int length, int dataLength, Sheet sheet, int row, int col, int options) {
		ArrayList<Formula.Token> out = new ArrayList<>();
		int end = offset + length;
		int p = offset;
		while (p < end) {
			int ptg = data[p++] & 255;
			int base = ptg < 0x20 ? ptg : (ptg & 0x1f) | 0x20;
			Formula.Token t;
			switch (base) {
			case 0x03: case 0x04: case 0x05: case 0x06: case 0x07: case 0x08: case 0x09: case 0x0a: case 0x0b:
			case 0x0c: case 0x0d: case 0x0e:
				t = new Formula.Token(Formula.tBinary);
				t.m_text = s_binary[base - 3];
				break;
			case 0x10:
				t = new Formula.Token(Formula.tUnion);
				break;
			case 0x11:
				t = new Formula.Token(Formula.tRange);
				break;
			case 0x12:
			case 0x13:
				t = new Formula.Token(Formula.tUnary);
				t.m_text = base == 0x12 ? "+" : "-";
				break;
			case 0x14:
				t = new Formula.Token(Formula.tPercent);
				break;
			case 0x15:
				t = new Formula.Token(Formula.tParen);
				break;
			case 0x16:
				t = new Formula.Token(Formula.tMissing);
				break;
			case 0x17: { // string: count, flags, chars
				int cch = data[p++] & 255;
				boolean wide = (data[p++] & 1) != 0;
				StringBuilder b = new StringBuilder();
				for (int i = 0; i < cch; i++, p += wide ? 2 : 1)
					b.append((char) (wide ? (data[p] & 255) | (data[p + 1] & 255) << 8 : data[p] & 255));
				t = new Formula.Token(Formula.tStr);
				t.m_text = b.toString();
				break;
			}
			case 0x19: { // attribute: only the one-argument SUM makes a token
				int grbit = data[p] & 255;
				int w = word(data, p + 1);
				p += 3;
				if ((grbit & 0x04) != 0)
					p += (w + 1) * 2;
				if ((grbit & 0x10) == 0)
					continue;
				t = new Formula.Token(Formula.tFunc);
				t.m_text = "SUM";
				t.m_argc = 1;
				break;
			}
			case 0x1c:
				t = new Formula.Token(Formula.tErr);
				t.m_num = data[p++] & 255;
				break;
			case 0x1d:
				t = new Formula.Token(Formula.tBool);
				t.m_num = data[p++] != 0 ? 1 : 0;
				break;
			case 0x1e:
				t = new Formula.Token(Formula.tNum);
				t.m_num = word(data, p);
				p += 2;
				break;
			case 0x1f:
				t = new Formula.Token(Formula.tNum);
				t.m_num = DoubleMath.bytesToDouble(data, p);
				p += 8;
				break;
			case 0x21: // function with a fixed argument count
			case 0x22: { // function with a variable argument count
				int argc = base == 0x21 ? -1 : data[p++] & 127, id = word(data, p) & 0x7fff;
				p += 2;
				if (id >= s_funcNames.length || s_funcNames[id] == null || argc < 0 && s_funcArgs.charAt(id) == '.')
					return null;
				t = new Formula.Token(Formula.tFunc);
				t.m_text = s_funcNames[id];
				t.m_argc = argc < 0 ? s_funcArgs.charAt(id) - '0' : argc;
				break;
			}
			case 0x23: { // defined name
				t = new Formula.Token(Formula.tName);
				int index = word(data, p) - 1;
				p += 4;
				if (index < m_book.getDefinedNameCount() && m_pendingNames.isEmpty() && m_book.getDefinedName(index).getNameDirect() != null)
					t.m_text = m_book.getDefinedName(index).getName();
				else {
					m_pendingNames.add(t);
					m_pendingIndexes.add(index);
				}
				break;
			}
			case 0x24:
			case 0x2c:
				t = ref(data, p, false, base == 0x2c, row, col);
				p += 4;
				break;
			case 0x25:
			case 0x2d:
				t = ref(data, p, true, base == 0x2d, row, col);
				p += 8;
				break;
			case 0x26:
			case 0x27:
			case 0x28:
				p += 6; // the tokens of the sub-expression follow
				continue;
			case 0x29:
			case 0x2e:
			case 0x2f:
				p += 2;
				continue;
			case 0x2a:
			case 0x2b:
			case 0x3c:
			case 0x3d:
				t = new Formula.Token(Formula.tErr);
				t.m_num = 23; // #REF!
				p += base == 0x2a ? 4 : base == 0x2b ? 8 : base == 0x3c ? 6 : 10;
				break;
			case 0x3a:
			case 0x3b: {
				Sheet target = externSheet(word(data, p));
				if (target == null)
					return null;
				t = ref(data, p + 2, base == 0x3b, false, row, col);
				t.m_sheet = target;
				p += base == 0x3a ? 6 : 10;
				break;
			}
			default: // tables, array constants, intersections, external names
				return null;
			}
			out.add(t);
		}
		return out.isEmpty() ? null : new Formula(out.toArray(new Formula.Token[0]));
	}

	// the sheet of a 3-D reference: one sheet of this book, else null
	private Sheet externSheet(int ixti) {
		ExternSheetRef ref = ixti < m_externSheets.size() ? m_externSheets.get(ixti) : null;
		if (ref == null || ref.m_nFirstSheet != ref.m_nLastSheet || ref.m_nSupBook >= m_supBooks.size()
				|| !m_supBooks.get(ref.m_nSupBook))
			return null;
		return m_book.getSheetImpl(ref.m_nFirstSheet);
	}

	/**
	 * A cell or area reference: rows and columns with their relative flags; in a shared formula
	 * (offsets) the relative parts are offsets already. A BIFF8 area over all 65536 rows or all
	 * 256 columns is a whole column or row.
	 */
	private static Formula.Token ref(byte[] data, int p, boolean area, boolean offsets, int row, int col) {
		int r1 = word(data, p), r2 = area ? word(data, p + 2) : r1;
		int c1 = word(data, p + (area ? 4 : 2)), c2 = area ? word(data, p + 6) : c1;
		Formula.Token t = new Formula.Token(Formula.tRef);
		t.m_rc = new int[4];
		t.m_abs = new boolean[4];
		int[] rc = { r1, c1 & 0xff, r2, c2 & 0xff };
		int[] flags = { c1, c1, c2, c2 };
		boolean wholeCols = area && r1 == 0 && r2 == 0xffff && (c1 & 0x8000) == 0 && (c2 & 0x8000) == 0;
		boolean wholeRows = area && (c1 & 0xff) == 0 && (c2 & 0xff) == 0xff && (c1 & 0x4000) == 0 && (c2 & 0x4000) == 0;
		for (int i = 0; i < 4; i++) {
			boolean rowPart = (i & 1) == 0;
			boolean relative = (flags[i] & (rowPart ? 0x8000 : 0x4000)) != 0;
			if (rowPart && wholeCols || !rowPart && wholeRows) {
				t.m_abs[i] = true;
				t.m_rc[i] = i < 2 ? 0 : rowPart ? RefParser.MAX_ROW : RefParser.MAX_COL;
			} else if (!relative) {
				t.m_abs[i] = true;
				t.m_rc[i] = rc[i];
			} else if (offsets) {
				t.m_rc[i] = rowPart ? (short) rc[i] : (byte) rc[i];
			} else {
				t.m_rc[i] = rc[i] - (rowPart ? row : col);
			}
		}
		return t;
	}

	private static int word(byte[] d, int p) {
		return (d[p] & 255) | (d[p + 1] & 255) << 8;
	}
}
