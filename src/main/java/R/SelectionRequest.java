package R;

import java.util.ArrayList;
import java.util.List;

import com.mirafen.CellException;

import text.collation.CellValue;
import text.collation.TextBuffer;

/**
 * A data-validation rule of a sheet: its type, its operator, its one or two formulas and the
 * areas it applies to. A list rule (type eList) with its in-cell dropdown on gives the list of a
 * cell. Types and operators have the numbers files store them with.
 */
public class SelectionRequest {
	/** Types: any value, a whole number, a decimal, a value of the list, a date, a time, a text length, a formula that is true. */
	public static final int eAny = 0, eWhole = 1, eDecimal = 2, eList = 3, eDate = 4, eTime = 5, eTextLength = 6, eCustom = 7;
	/** Operators of the types that compare (eWhole to eTextLength); between and not between use both formulas. */
	public static final int eBetween = 0, eNotBetween = 1, eEqual = 2, eNotEqual = 3, eGreater = 4, eLess = 5,
			eGreaterOrEqual = 6, eLessOrEqual = 7;

	private final Sheet m_sheet;
	private int m_type;
	private int m_operator;
	private String m_formula1 = "";
	private String m_formula2 = "";
	private boolean m_bInCellDropdown = true;
	// whether a file's reader shows the error message and refuses a wrong entry
	private boolean m_bShowError = true;
	private RangeRef2[] m_areas = new RangeRef2[0];
	private String m_errorTitle, m_errorText;

	public SelectionRequest(Sheet sheet) {
		m_sheet = sheet;
	}

	public int getType() {
		return m_type;
	}

	public void setType(int type) {
		m_type = type;
	}

	public String getFormula1() {
		return m_formula1;
	}

	public void setFormula1(String formula) {
		// Null is stored as "", so the formulas are never null for parsing or splitting.
		m_formula1 = formula != null ? formula : "";
	}

	public int getOperator() {
		return m_operator;
	}

	public void setOperator(int operator) {
		m_operator = operator;
	}

	public String getFormula2() {
		return m_formula2;
	}

	public void setFormula2(String formula) {
		m_formula2 = formula != null ? formula : "";
	}

	public boolean isInCellDropdown() {
		return m_bInCellDropdown;
	}

	public void setInCellDropdown(boolean b) {
		m_bInCellDropdown = b;
	}

	/** The title of the message of a refused entry, null when the rule has none. */
	public String getErrorTitle() {
		return m_errorTitle;
	}

	/** The text of the message of a refused entry, null when the rule has none. */
	public String getErrorText() {
		return m_errorText;
	}

	void setError(String title, String text) {
		m_errorTitle = title;
		m_errorText = text;
	}

	boolean isShowError() {
		return m_bShowError;
	}

	void setShowError(boolean b) {
		m_bShowError = b;
	}

	/** Whether a cell with this rule shows the dropdown button of its list. */
	public boolean hasDropdown() {
		// Builds the whole item list on each call; for a reference, that reads every cell of it.
		return m_type == eList && m_bInCellDropdown && getListItems().length > 0;
	}

	/**
	 * The values of a list rule: its first formula is a quoted list ("a,b,c") or a reference to
	 * cells of the sheet or of the sheet it names, whose texts are taken row by row.
	 */
	public String[] getListItems() {
		String f = m_formula1.startsWith("=") ? m_formula1.substring(1) : m_formula1;
		// Length above 1, so a lone quote is not read as a quoted list. The -1 keeps empty items:
		// "a,,b" gives "a", "", "b".
		if (f.length() > 1 && f.charAt(0) == '"' && f.endsWith("\""))
			return f.substring(1, f.length() - 1).split(",", -1);
		// bang > 0, so a leading '!' names no sheet.
		int bang = f.lastIndexOf('!');
		String name = bang > 0 ? f.substring(0, bang) : "";
		if (name.length() > 1 && name.startsWith("'") && name.endsWith("'"))
			name = name.substring(1, name.length() - 1).replace("''", "'");
		Sheet sheet = bang > 0 ? m_sheet.m_book.findSheet(name) : null;
		// When no sheet has the name, the text keeps its prefix and is read whole.
		if (sheet != null)
			f = f.substring(bang + 1);
		Area.Array areas = new Area.Array();
		try {
			AreaRegion.textToAreas(f, areas);
		} catch (CellException e) {
			// Text that is no area reference is taken as an unquoted list; empty text gives no
			// items.
			return f.isEmpty() ? new String[0] : f.split(",", -1);
		}
		List<String> items = new ArrayList<>();
		for (int i = 0; i < areas.getSize(); i++) {
			Area a = areas.get(i);
			// Stops starting rows once 32767 items are taken. A row in progress is finished, so
			// the count can pass that by up to one row's width.
			for (int r = a.getRow1(); r <= a.getRow2() && items.size() < 32767; r++)
				for (int c = a.getCol1(); c <= a.getCol2(); c++)
					items.add((sheet != null ? sheet : m_sheet).getFormattedText(r, c));
		}
		return items.toArray(new String[0]);
	}

	/**
	 * Whether the value v, entered into the cell (row, col), meets the rule. The formulas are
	 * written for the top left cell of the rule's first area; a list value matches an item
	 * without regard to case, a text length rule compares the length of the value as text.
	 */
	public boolean isValid(int row, int col, CellValue v) throws CellException {
		// An empty value always passes, whatever the type.
		if (m_type == eAny || v.isEmpty())
			return true;
		TextBuffer b = new TextBuffer();
		// The value's text in the book's locale, used for list matching and text length.
		v.getText(b, m_sheet.m_book.getGroup().getBasicLocaleInfo());
		if (m_type == eList) {
			// an item counts as the entry it is (10% is 0.1, a date its number)
			for (String item : getListItems()) {
				TextBuffer t = new TextBuffer();
				// A blank item leaves t empty, so it matches only a value whose trimmed text is
				// empty.
				if (!item.trim().isEmpty())
					m_sheet.entryValue(row, col, item.trim(), m_sheet.m_book.getGroup().getBasicLocaleInfo(), new short[1])
							.getText(t, m_sheet.m_book.getGroup().getBasicLocaleInfo());
				// The entry is trimmed and compared without regard to case.
				if (t.toString().equalsIgnoreCase(b.toString().trim()))
					return true;
			}
			return false;
		}
		// The formula is evaluated with v in place of the cell's value.
		if (m_type == eCustom)
			return Sheet.isTrue(m_sheet.valueWith(formula(m_formula1), row, col, v));
		// Text length counts the untrimmed text. The other types take only numbers, and eWhole
		// only integral ones: 3.0 passes, 3.5 does not.
		double x = m_type == eTextLength ? b.length() : v.getNumber();
		if (m_type != eTextLength && (v.getType() != CellValue.eNumber || m_type == eWhole && x != Math.rint(x)))
			return false;
		CellValue a = m_sheet.m_book.getCalcEngine().valueOf(formula(m_formula1), m_sheet, row, col);
		// The second formula is evaluated only for between and not between; otherwise both bounds
		// are the first.
		CellValue c = m_operator <= eNotBetween ? m_sheet.m_book.getCalcEngine().valueOf(formula(m_formula2), m_sheet, row, col) : a;
		if (a.getType() == CellValue.eText || a.getType() == CellValue.eError
				|| c.getType() == CellValue.eText || c.getType() == CellValue.eError)
			return false; // a bound that is no number takes no entry
		double lo = a.getNumber(), hi = c.getNumber();
		switch (m_operator) {
		// The bounds may come in either order: between 10 and 1 takes 5.
		case eBetween: return x >= Math.min(lo, hi) && x <= Math.max(lo, hi);
		case eNotBetween: return x < Math.min(lo, hi) || x > Math.max(lo, hi);
		case eEqual: return x == lo;
		case eNotEqual: return x != lo;
		case eGreater: return x > lo;
		case eLess: return x < lo;
		case eGreaterOrEqual: return x >= lo;
		// Covers eLessOrEqual and any operator number above 7.
		default: return x <= lo;
		}
	}

	// a formula of the rule, read for the top left cell of the first area
	private Formula formula(String text) throws CellException {
		// With no areas, formulas are read relative to the first cell (0, 0).
		return m_sheet.m_book.getCalcEngine().parse(text, m_sheet, m_areas.length > 0 ? m_areas[0].getRow1() : 0,
				m_areas.length > 0 ? m_areas[0].getCol1() : 0);
	}

	/** Reads the formulas that entries are checked with (the second for between and not between): one that does not parse throws. */
	void check() throws CellException {
		// For eAny and eList the first formula is not parsed; a list is read as text in
		// getListItems.
		if (m_type != eAny && m_type != eList)
			formula(m_formula1);
		if (usesFormula2())
			formula(m_formula2);
	}

	/** Whether entries are checked with the second formula too (a comparing type's between and not between). */
	boolean usesFormula2() {
		return m_type != eAny && m_type != eList && m_type != eCustom && m_operator <= eNotBetween;
	}

	/** The formula text, read for the cell (row, col), as written for the cell (toRow, toCol); text that does not parse stays. */
	String moved(String text, int row, int col, int toRow, int toCol) {
		try {
			CalcEngine calc = m_sheet.m_book.getCalcEngine();
			return text.isEmpty() ? text : calc.unparse(calc.parse(text, m_sheet, row, col), m_sheet.m_book, m_sheet, toRow, toCol, null).toString();
		} catch (CellException e) {
			return text;
		}
	}

	/** Gives up the cells of the areas (another rule takes them); the formulas follow the new top left cell. */
	void remove(RangeRef2[] areas) {
		RangeRef2[] old = getAreas();
		AreaRegion left = new AreaRegion();
		for (RangeRef2 a : old)
			left.add(a.getRow1(), a.getCol1(), a.getRow2(), a.getCol2());
		for (RangeRef2 a : areas)
			left.subtract(a);
		RangeRef2[] kept = new RangeRef2[left.getAreaCount()];
		for (int i = 0; i < kept.length; i++)
			kept[i] = left.getAreaConst(i);
		// kept is never longer than old, so when kept is not empty, old[0] exists. Relative
		// references follow the top left cell: for A1:A10 with "B1", giving up A1:A5 makes it
		// "B6".
		if (kept.length > 0 && (kept[0].getRow1() != old[0].getRow1() || kept[0].getCol1() != old[0].getCol1())) {
			setFormula1(moved(m_formula1, old[0].getRow1(), old[0].getCol1(), kept[0].getRow1(), kept[0].getCol1()));
			setFormula2(moved(m_formula2, old[0].getRow1(), old[0].getCol1(), kept[0].getRow1(), kept[0].getCol1()));
		}
		// The areas are replaced only after the formulas are moved from the old top left cell.
		setAreas(kept);
	}

	/**
	 * Reads a rule from a file's DV record: its type, operator and flags, the four texts of its
	 * messages (of which the error title and text are kept), its two formulas and its areas. An
	 * explicit list (its items in one text) becomes a quoted list.
	 */
	void ParseStructure(BiffWorkbookReader r) throws Exception {
		// Type in bits 0-3, operator in bits 20-23, 0x0200 hides the dropdown, 0x80000 shows the
		// error, 0x0080 marks an explicit list. E.g. 0x00100003 is a list rule with operator 1.
		int flags = r.getInt();
		String[] texts = new String[4];
		for (int i = 0; i < 4; i++)
			texts[i] = r.readString().replace("\0", "");
		setError(texts[1].isEmpty() ? null : texts[1], texts[3].isEmpty() ? null : texts[3]);
		String[] formulas = new String[2];
		for (int i = 0; i < 2; i++) {
			// Each formula is a length word, 2 bytes that are passed over, then len bytes of
			// formula.
			int len = r.getWord();
			r.skip(2);
			Formula f = r.readFormula(m_sheet, 0, 0, r.pos, len, len, 0);
			r.skip(len);
			TextBuffer b = new TextBuffer();
			if (f != null)
				f.unparse(0, 0, '.', ',', b);
			formulas[i] = b.toString();
		}
		m_type = flags & 0x0F;
		m_operator = flags >> 20 & 0x0F;
		m_bInCellDropdown = (flags & 0x0200) == 0;
		m_bShowError = (flags & 0x80000) != 0;
		// An explicit list's items are NUL-separated in one text; the NULs become commas.
		setFormula1((flags & 0x0080) != 0 ? formulas[0].replace('\0', ',') : formulas[0]);
		setFormula2(formulas[1]);
		RangeRef2[] areas = new RangeRef2[r.getWord()];
		for (int i = 0; i < areas.length; i++) {
			// Each area is stored as first row, last row, first column, last column.
			int row1 = r.readRow(), row2 = r.readRow();
			areas[i] = new Area(row1, r.readCol(), row2, r.readCol());
		}
		setAreas(areas);
	}

	/** The areas whose cells are still there. */
	RangeRef2[] getAreas() {
		List<RangeRef2> on = new ArrayList<>();
		for (RangeRef2 a : m_areas)
			if (((RangeAnchor) a).isOnSheet())
				on.add(a);
		return on.toArray(new RangeRef2[0]);
	}

	/** Gives the rule the areas, each listed on its sheet to follow its cells as range edits move them. */
	void setAreas(RangeRef2[] areas) {
		RangeRef2[] anchors = new RangeRef2[areas.length];
		for (int i = 0; i < areas.length; i++)
			anchors[i] = RangeAnchor.on(m_sheet, areas[i], RangeAnchor.eValidation, null);
		m_areas = anchors;
	}

	public boolean contains(int row, int col) {
		for (RangeRef2 a : getAreas())
			if (a.contains(row, col))
				return true;
		return false;
	}
}
