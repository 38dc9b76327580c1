package R;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import text.collation.CellValue;
import text.collation.ChartElement;
import text.collation.DateTime;
import text.collation.FormatBuffer;
import text.collation.LocaleInfo;
import text.collation.ObjectArray;
import text.collation.ObjectList;
import text.collation.ReadContext;
import text.collation.Registrant;
import text.collation.TextBuffer;
import text.collation.TextConverter;
import text.collation.ValueFormat;
import text.collation.WeightParser;

import com.mirafen.CellException;
import com.mirafen.GRObject;
import com.mirafen.RangeRef;

import links.Hyperlink;
import links.HyperlinkList;

import app.props.ClientAnchor;
import app.props.ShapeClient;
import app.props.ShapeContainer;

import book.ID;

import filter.AutoFilter;

import graphics.AnchorList;

import pivot.PivotRange;

import storage.StorageOutputStream;

import style.CellAreaList;

/**
 * A sheet of a workbook: its cells (rows 0..1048575, columns 0..16383) kept row by row, the
 * sizes and outline of its rows and columns, its name, position, visibility and protection, and
 * a view info for each window of the book.
 */
public class Sheet implements Registrant {
	public static final byte eWorksheet = 0;
	public static final byte eChartSheet = 1;

	private static final int BLOCK = 1024;

	/** A list of sheets. */
	public static class Array extends ObjectArray {
		public Array() {
			super(Sheet.class);
		}

		public Sheet get(int i) {
			return (Sheet) getObject(i);
		}
	}

	public final Workbook m_book;
	public int m_sheetIndex;
	public byte m_eSheetType = eWorksheet;
	/** 0 visible, 1 hidden, 2 very hidden. */
	public short visibility;
	public final RowColInfoList m_rowInfo = new RowColInfoList(255, true);
	public final RowColInfoList m_colInfo = new RowColInfoList(2304, false);
	/** The rows whose layout the view keeps cached; -1 when none. */
	public int m_firstCachedRow = -1, m_lastCachedRow = -1;
	public boolean isProtected;
	/** With protection on, the actions that stay allowed (isAllowed). */
	public int protectionOptions;
	public short passwordHash;

	private String m_name;
	// rows in blocks of BLOCK, so that a cell far down does not allocate every row before it
	private RowImpl[][] m_rows = new RowImpl[(RefParser.MAX_ROW + 1) / BLOCK][];
	private int m_nLastRow = -1;
	private final ArrayList<SheetViewInfo> m_viewInfos = new ArrayList<SheetViewInfo>();
	private final HashMap<Integer, String> m_colText = new HashMap<Integer, String>();
	private final HashMap<Integer, String> m_rowText = new HashMap<Integer, String>();
	private String m_topLeftText;
	private int m_nHeaderWidth = 540, m_nHeaderHeight = 255;
	private final HyperlinkList m_hyperlinks = new HyperlinkList();

	Sheet(Workbook book, int index, String name) {
		m_book = book;
		m_sheetIndex = index;
		m_name = name;
	}

	/** The sheet behind an API sheet; the sheet is its own API object. */
	public static Sheet fromAPI(Sheet sheet) {
		return sheet;
	}

	public Workbook getBook() {
		return m_book;
	}

	public int getSheetNumber() {
		return m_sheetIndex;
	}

	public String getName() {
		return m_name;
	}

	/** Renames the sheet; the name must be valid and not used by another sheet of the book. */
	public void setName(String name) throws CellException {
		if (!Workbook.isValidSheetName(name))
			throw new ChartElement();
		Sheet other = m_book.findSheet(name);
		if (other != null && other != this)
			throw new ChartElement();
		// rules keep their formulas as text: those that name this sheet follow the rename, as cell formulas do
		for (int i = 0; i < m_book.getSheetCount(); i++)
			m_book.getSheet(i).renameInRules(this, name);
		m_name = name;
		m_book.modified(true);
		m_book.updateViews();
	}

	// the formulas of this sheet's rules and its formats' rules that name the sheet s name it by name
	private void renameInRules(Sheet s, String name) {
		for (SelectionRequest v : m_validations) {
			// The text is parsed while m_name still holds the old name, so this must run before
			// setName assigns the new one.
			v.setFormula1(s.renamed(this, v.getFormula1(), name));
			v.setFormula2(s.renamed(this, v.getFormula2(), name));
		}
		eachFormat((f, row1, col1, row2, col2) -> renameInRule(s, f, name));
	}

	private void renameInRule(Sheet s, FormatImpl f, String name) {
		FormatImpl.ValidationRule fr = f != null ? (FormatImpl.ValidationRule) f.get(FormatImpl.eValidationRule) : null;
		if (fr != null)
			f.set(FormatImpl.eValidationRule, new FormatImpl.ValidationRule(s.renamed(this, fr.m_formula, name), fr.m_row, fr.m_col));
	}

	// the formula text, read on the sheet at, as written once this sheet is named name; text that does not name it or does not parse stays
	private String renamed(Sheet at, String text, String name) {
		// The sheet's name is swapped to the new one only for the second unparse and is put back
		// in the finally block, so the sheet still carries its old name when this returns or
		// throws.
		String old = m_name;
		try {
			CalcEngine calc = m_book.getCalcEngine();
			if (text.isEmpty())
				return text;
			Formula f = calc.parse(text, at, 0, 0);
			String before = calc.unparse(f, m_book, at, 0, 0, null).toString();
			m_name = name;
			String after = calc.unparse(f, m_book, at, 0, 0, null).toString();
			// When the text comes out the same, the original text is returned unchanged, so rules
			// that do not name this sheet keep their own spacing and case. A leading '=' is kept
			// only when the original had one.
			return after.equals(before) ? text : (text.startsWith("=") ? "=" : "") + after;
		} catch (CellException e) {
			return text;
		} finally {
			m_name = old;
		}
	}

	public void getLock() {
		m_book.getLock();
	}

	public void releaseLock() {
		m_book.releaseLock();
	}

	public boolean isChartSheet() {
		return m_eSheetType == eChartSheet;
	}

	public int getHiddenState() {
		return visibility;
	}

	public void setHiddenState(int state) {
		visibility = (short) state;
	}

	// ---- view infos, one for each window of the book

	/** Makes the view info of this sheet for window, replacing one it had. */
	public SheetViewInfo createViewInfo(BookWindow window) {
		// Any view info already there for the window is removed first, so each window has at most
		// one per sheet.
		removeViewInfo(window);
		SheetViewInfo info = new SheetViewInfo(this, window);
		m_viewInfos.add(info);
		return info;
	}

	public SheetViewInfo getViewInfo(BookWindow window) {
		for (SheetViewInfo info : m_viewInfos)
			if (info.getWindow() == window)
				return info;
		return null;
	}

	public void removeViewInfo(BookWindow window) {
		// The list is walked from the end so that a removal does not skip the next entry.
		for (int i = m_viewInfos.size(); --i >= 0;)
			if (m_viewInfos.get(i).getWindow() == window)
				m_viewInfos.remove(i);
	}

	// ---- cell storage

	/** The row, or null when it holds nothing. */
	public RowImpl getRow(int row) {
		// For example, row 5000 lies in block 4, slot 904. Rows past m_nLastRow are never stored,
		// so they are answered without touching the blocks.
		RowImpl[] block = row <= m_nLastRow ? m_rows[row / BLOCK] : null;
		return block != null ? block[row % BLOCK] : null;
	}

	public RowImpl getUncheckedRow(int row) {
		return getRow(row);
	}

	/** The row, made when it does not exist yet. */
	public RowImpl initRow(int row) {
		RowImpl[] block = m_rows[row / BLOCK];
		if (block == null)
			block = m_rows[row / BLOCK] = new RowImpl[BLOCK];
		RowImpl r = block[row % BLOCK];
		if (r == null) {
			r = block[row % BLOCK] = new RowImpl(row);
			// m_nLastRow only ever grows, even when cells are removed. getLastRow therefore scans
			// downward for a row that still has a cell.
			m_nLastRow = Math.max(m_nLastRow, row);
		}
		return r;
	}

	/** The cell at row, col, or null when it is empty. */
	public Cell getCell(int row, int col) {
		RowImpl r = getRow(row);
		EntryMover e = r != null ? r.getCell(col) : null;
		// A plain EntryMover, the placeholder a reader makes for a formatted empty cell, is not a
		// Cell and reads here as no cell at all.
		return e instanceof Cell ? (Cell) e : null;
	}

	/** The cell at row, col, made when it does not exist yet. */
	public Cell newCell(int row, int col) {
		RowImpl r = initRow(row);
		EntryMover e = r.getCell(col);
		if (e instanceof Cell)
			return (Cell) e;
		// The row's cell array is grown before the index is used, because it may be shorter than
		// col.
		r.growCells(col, false);
		Cell cell = new Cell();
		r.m_cells[col] = cell;
		return cell;
	}

	/** Removes the cell at row, col. */
	public void removeCell(int row, int col) {
		RowImpl r = getRow(row);
		// A column past the end of the row's cell array holds nothing, so there is nothing to
		// remove.
		if (r != null && col < r.m_cells.length)
			r.m_cells[col] = null;
	}

	/** The last row that has storage (it may be empty), or -1. */
	public int getRow2() {
		return m_nLastRow;
	}

	/** The last row holding a cell, or -1. */
	public int getLastRow() {
		for (int row = m_nLastRow; row >= 0; row--) {
			RowImpl r = getRow(row);
			if (r != null && r.getLastCol() >= 0)
				return row;
		}
		return -1;
	}

	/** The last column holding a cell, or -1. */
	public int getLastCol() {
		int last = -1;
		for (int row = m_nLastRow; row >= 0; row--) {
			RowImpl r = getRow(row);
			if (r != null)
				last = Math.max(last, r.getLastCol());
		}
		return last;
	}

	public int getLastColForRow(int row) {
		RowImpl r = getRow(row);
		return r != null ? r.getLastCol() : -1;
	}

	// a cell for a new constant value: formula and text runs go, the format stays
	private CellValue valueOf(int row, int col) {
		Cell cell = newCell(row, col);
		cell.m_formula = null;
		cell.m_runs = null;
		cell.m_b123Prefix = false;
		m_book.cellModified(row, col);
		return cell.m_value;
	}

	public void setNumber(int row, int col, double v) {
		valueOf(row, col).setValue(v);
	}

	/** Sets a text; null empties the cell. */
	public void setText(int row, int col, String s) {
		if (s == null)
			clearCell(row, col);
		else
			valueOf(row, col).setValue(s);
	}

	public void setLogical(int row, int col, boolean b) {
		valueOf(row, col).setValue(b);
	}

	/** Sets an error value, given by its code in the file formats (7 #DIV/0!, 42 #N/A ...). */
	public void setError(int row, int col, int code) {
		valueOf(row, col).setExcelError(code);
	}

	/** Empties the cell at row, col; its format goes too. */
	public void clearCell(int row, int col) {
		removeCell(row, col);
		m_book.cellModified(row, col);
	}

	/**
	 * Sets a cell from the text a user types, read with the locale: empty text empties the cell's
	 * value and keeps its format, '=' starts a formula, a leading apostrophe keeps the rest as text,
	 * a cell formatted as text ("@") keeps the entry as typed, and otherwise a number,
	 * TRUE/FALSE or an error value is stored as such and anything else as text; a percent, a number
	 * with thousands separators, a date or a time is stored as its number with its built-in format.
	 */
	public void setEntry(int row, int col, String entry, LocaleInfo locale) throws CellException {
		// An empty entry keeps a cell that has its own format or an entered number format, and
		// clears only its value. Any other cell is removed entirely.
		if (entry == null || entry.isEmpty()) {
			Cell cell = getCell(row, col);
			if (cell != null && (cell.m_format != null || cell.getValueFormatIndex() > 0))
				valueOf(row, col).clear();
			else
				clearCell(row, col);
		} else if (entry.charAt(0) == '=' && entry.length() > 1 && !isTextFormat(row, col)) {
			setFormula(row, col, entry, locale);
		} else if (entry.charAt(0) == '\'') {
			valueOf(row, col).setValue(entry.substring(1));
			// valueOf has just made the cell, so getCell cannot return null here.
			getCell(row, col).m_b123Prefix = true;
		} else {
			// This is an out-parameter for the built-in format the entry brings. -1 means none,
			// and only a positive index is stored on the cell.
			short[] format = { -1 };
			valueOf(row, col).copy(entryValue(row, col, entry, locale, format), null);
			if (format[0] > 0)
				getCell(row, col).m_valueFormatIndex[0] = format[0];
		}
	}

	/**
	 * The value an entry (not empty) gives the cell (row, col), read as setEntry reads it: a
	 * number, TRUE/FALSE, an error value or a text; a formula's value as it calculates there.
	 */
	CellValue entryValue(int row, int col, String entry, LocaleInfo locale, short[] format) throws CellException {
		if (entry.charAt(0) == '=' && entry.length() > 1 && !isTextFormat(row, col))
			return m_book.getCalcEngine().valueOf(m_book.getCalcEngine().parse(entry, this, row, col, locale), this, row, col);
		CellValue out = new CellValue();
		if (entry.charAt(0) == '\'' || isTextFormat(row, col)) {
			out.setValue(entry.charAt(0) == '\'' ? entry.substring(1) : entry);
			return out;
		}
		// Only the parsing works on the trimmed text. A plain text entry is stored with its
		// spaces, as typed.
		String s = entry.trim();
		int error = CellValue.parseError(s);
		// a percent or thousands separators, or a date, give the number its built-in format
		boolean percent = s.length() > 1 && s.endsWith("%");
		WeightParser p = m_book.getGroup().getStringParser(percent ? s.substring(0, s.length() - 1) : s);
		boolean number = p.clipDouble(locale.m_ctThousandsSeparator, locale.m_ctDecimalSeparator) && p.atEnd();
		double v = percent ? p.m_nDouble / 100 : p.m_nDouble;
		// With ',' as the thousands separator and '.' as the decimal separator, "1,234.5" gives
		// format 4 and "1,234" gives format 3. This is set before it is known whether the text was
		// a number, so it is reset below when it was not.
		format[0] = (short) (percent ? (p.m_bFoundDecimal ? 10 : 9) : p.m_bFoundThousands ? (p.m_bFoundDecimal ? 4 : 3) : -1);
		// Every parser taken from the group is released back to it, once for the number and once
		// for the date.
		m_book.getGroup().release(p);
		DateTime date = new DateTime();
		p = m_book.getGroup().getStringParser(s);
		// A date or time is tried only when the text is neither a number nor a percent.
		if (!number && !percent && date.stringToDateTime(m_book.getGroup(), p, null))
		{
			date.dateTimeToNumber();
			number = true;
			v = date.m_nNumber;
			// A value below 1 has no date part and gets the time format 20. A whole number is a
			// date alone and gets 14. A date with a time gets 22.
			format[0] = (short) (v < 1 ? 20 : v == Math.floor(v) ? 14 : 22);
		}
		m_book.getGroup().release(p);
		if (!number)
			format[0] = -1;
		if (number)
			out.setValue(v);
		else if (s.equalsIgnoreCase("TRUE") || s.equalsIgnoreCase("FALSE"))
			out.setValue(s.equalsIgnoreCase("TRUE"));
		else if (error >= 0)
			out.setExcelError(error);
		else
			out.setValue(entry);
		return out;
	}

	/**
	 * Refuses an entry that breaks a validation rule of the cell (or whose rule cannot be read)
	 * or the rule of its format (or one that no longer parses): the book's listeners are told (validationFailed), and the code
	 * and message they leave go with the refusal, under the rule's title. An empty entry is always taken.
	 */
	public void checkEntry(int row, int col, String entry) throws CellException {
		if (entry == null || entry.isEmpty())
			return;
		m_book.checkRecalc();
		// The format found here is dropped, since only the value is checked. checkRecalc runs
		// first so that formulas the rules read have current values.
		CellValue v = entryValue(row, col, entry, m_book.getGroup().getBasicLocaleInfo(), new short[1]);
		SelectionRequest rule = null;
		FormatImpl f = getFormat(row, col);
		FormatImpl.ValidationRule fr = f != null ? (FormatImpl.ValidationRule) f.get(FormatImpl.eValidationRule) : null;
		boolean valid = true, formatValid = false;
		// The rules are walked from last to first and the walk stops at the first failure. The
		// rule left in rule is then the one whose error text and title go with the refusal. A rule
		// that does not cover the cell, or does not show an error, lets the entry pass.
		for (int i = m_validations.size(); valid && --i >= 0; ) // each rule over the cell
			try {
				rule = m_validations.get(i);
				valid = !rule.contains(row, col) || !rule.isShowError() || rule.isValid(row, col, v);
			} catch (CellException e) {
				valid = false;
			}
		try {
			// The format's rule is checked only while the cell's own rules pass. When they fail,
			// formatValid stays false, and the refusal below takes its message and title from
			// rule.
			formatValid = !valid || fr == null
					|| isTrue(valueWith(m_book.getCalcEngine().parse(fr.m_formula, this, fr.m_row, fr.m_col), row, col, v));
		} catch (CellException e) {
			// a format's rule that no longer parses refuses the entry
		}
		if (valid && formatValid)
			return;
		TextBuffer text = new TextBuffer(), typed = new TextBuffer();
		// When valid is true here, the format's rule is the one that failed, so fr, and with it f,
		// is not null.
		String message = valid ? (String) f.get(FormatImpl.eValidationText) : rule.getErrorText();
		if (message != null)
			text.append(message);
		typed.append(entry);
		// 37 is passed to the first listener. Each listener then gets the code the one before it
		// returned, and the last listener's code is the one thrown.
		short code = 37;
		for (int i = 0; i < m_book.getBookListenerCount(); i++)
			code = m_book.getBookListener(i).validationFailed(this, row, col, code, text, typed);
		throw new CellException(code, text.length() > 0 ? text.toString() : null, valid ? null : rule.getErrorTitle());
	}

	/** The value of formula at the cell (row, col) while the cell holds v in place of its content. */
	CellValue valueWith(Formula formula, int row, int col, CellValue v) {
		// The cell's entry is swapped for one holding v while the formula is calculated, and the
		// old entry is put back in the finally block even when calculation throws. The row and its
		// grown cell array stay in place afterwards.
		RowImpl r = initRow(row);
		r.growCells(col, false);
		EntryMover old = r.m_cells[col];
		Cell cell = new Cell();
		cell.m_value = v;
		r.m_cells[col] = cell;
		try {
			return m_book.getCalcEngine().valueOf(formula, this, row, col);
		} finally {
			r.m_cells[col] = old;
		}
	}

	/** Whether a value is a true logical or a number other than 0. */
	static boolean isTrue(CellValue v) {
		// Text and error values never count as true.
		return (v.getType() == CellValue.eNumber || v.getType() == CellValue.eLogical) && v.getNumber() != 0;
	}

	// whether the cell's number format is text ("@"), which keeps an entry as typed
	private boolean isTextFormat(int row, int col) {
		FormatImpl f = getFormat(row, col);
		return f != null && f.getValueFormat() != null && f.getValueFormat().getType() == 9;
	}

	/** Sets a cell from the text a user types, read with the local settings. */
	public void setEntry(int row, int col, String entry) throws CellException {
		setEntry(row, col, entry, m_book.getGroup().getBasicLocaleInfo());
	}

	/** The text to edit a cell with (local settings): its formula, or its value as typed. */
	public String getEntry(int row, int col) throws CellException {
		CellRefUtil.checkRowAndCol(row, col);
		Cell cell = getCell(row, col);
		if (cell == null)
			return "";
		if (cell.isFormula())
			return getFormula(row, col, m_book.getGroup().getBasicLocaleInfo());
		TextBuffer buf = new TextBuffer();
		if (cell.is123Prefix())
			buf.append('\'');
		short vf = cell.getValueFormatIndex();
		if (cell.m_value.getType() == CellValue.eNumber && (vf == 14 || vf == 20 || vf == 22))
		{
			FormatBuffer date = new FormatBuffer(); // a date or time entered reads back as one, a time with its seconds
			// A time entered as format 20 is written back through 21 so that its seconds are kept.
			m_book.getValueFormat(vf == 20 ? 21 : vf).format(m_book.getGroup(), cell.m_value, date);
			buf.append(date.toString());
		}
		else if (cell.m_value.getType() == CellValue.eNumber && (vf == 9 || vf == 10))
		{
			// a percent entered reads back as one
			CellValue percent = new CellValue();
			// For example, 0.125 reads back as "12.5%".
			percent.setValue(cell.m_value.getNumber() * 100);
			percent.getText(buf, m_book.getGroup().getBasicLocaleInfo());
			buf.append('%');
		}
		else
			cell.m_value.getText(buf, m_book.getGroup().getBasicLocaleInfo());
		return buf.toString();
	}

	/**
	 * Enters a formula into a cell: the cell keeps the formula read by the book's formula engine;
	 * its value comes when the book is calculated.
	 */
	public void setFormula(int row, int col, String formula, LocaleInfo locale) throws CellException {
		Formula f = m_book.getCalcEngine().parse(formula, this, row, col, locale);
		newCell(row, col).setFormula(f);
		m_book.cellModified(row, col);
	}

	/** The formula of a cell as text ("=..."), written with the locale; else its value as text. */
	public String getFormula(int row, int col, LocaleInfo locale) throws CellException {
		Cell cell = getCell(row, col);
		TextBuffer buf = new TextBuffer();
		// an array formula is read from the top left cell of its array
		int[] at = cell != null && cell.isFormula() && cell.getFormula().isArrayFormula() ? cell.getFormula().getArrayRange() : new int[] { row, col };
		if (cell != null && cell.isFormula())
			buf.append('=').append(m_book.getCalcEngine().unparse(cell.getFormula(), m_book, this, at[0], at[1], locale).toString());
		else if (cell != null)
			cell.m_value.getText(buf, locale);
		return buf.toString();
	}

	/** The type of the value of a cell: CellValue.eEmpty, eNumber, eText, eLogical or eError. */
	public short getType(int row, int col) {
		m_book.checkRecalc();
		Cell cell = getCell(row, col);
		return cell != null ? cell.m_value.getType() : CellValue.eEmpty;
	}

	/**
	 * The number in a cell: 0 for an empty or text cell, 1 or 0 for a logical. With bCheck an
	 * error value is refused (CellException 37).
	 */
	public double getNumber(int row, int col, boolean bCheck) throws CellException {
		m_book.checkRecalc();
		Cell cell = getCell(row, col);
		if (cell == null)
			return 0;
		if (bCheck && cell.m_value.getType() == CellValue.eError)
			throw new CellException((short) 37);
		return cell.m_value.getNumber();
	}

	public boolean getLogical(int row, int col, boolean bCheck) throws CellException {
		return getNumber(row, col, bCheck) != 0;
	}

	/** Appends the value of a cell as text, with the local (bLocal) or the invariant settings. */
	public void getText(int row, int col, boolean bLocal, FormatBuffer buf) {
		m_book.checkRecalc();
		Cell cell = getCell(row, col);
		if (cell != null)
			cell.m_value.getText(buf, m_book.getGroup().getBasicLocaleInfo(bLocal ? 0 : LocaleInfo.eInvariant));
	}

	/** The value of a cell as shown: written in its value format, General when it has none. */
	public String getFormattedText(int row, int col) {
		m_book.checkRecalc();
		Cell cell = getCell(row, col);
		if (cell == null)
			return "";
		FormatImpl f = getFormat(row, col);
		// A value format is used when the entry brought one or the cell's format has one.
		// Otherwise the value is written as General text.
		if (cell.getValueFormatIndex() > 0 || f != null && f.getValueFormat() != null) {
			FormatBuffer buf = new FormatBuffer();
			getValueFormat(row, col).format(m_book.getGroup(), cell.m_value, buf);
			return buf.toString();
		}
		TextBuffer buf = new TextBuffer();
		cell.m_value.getText(buf, m_book.getGroup().getBasicLocaleInfo());
		return buf.toString();
	}

	/**
	 * The number format a cell's value is written in: the one its entry brings (setting a number
	 * format drops it), else its own format's, its row's or its column's (General for none).
	 */
	public ValueFormat getValueFormat(int row, int col) {
		Cell cell = getCell(row, col);
		FormatImpl f = getFormat(row, col);
		int i = cell != null ? cell.getValueFormatIndex() : 0;
		// An index brought by the entry wins over the format's value format. A negative index
		// falls back to index 0.
		ValueFormat vf = f != null && i <= 0 ? f.getValueFormat() : null;
		return vf != null ? vf : m_book.getValueFormat(Math.max(0, i));
	}

	/** Sets the cells row1..row2, col1..col2 to the numbers data[row - row1][col - col1]. */
	public void copyDataFromArray(int row1, int col1, int row2, int col2, double[][] data) {
		for (int r = row1; r <= row2; r++)
			for (int c = col1; c <= col2; c++)
				setNumber(r, c, data[r - row1][c - col1]);
	}

	/** Reads the numbers of the cells row1..row2, col1..col2 into data[row - row1][col - col1]. */
	public void copyDataToArray(int row1, int col1, int row2, int col2, double[][] data) throws CellException {
		for (int r = row1; r <= row2; r++)
			for (int c = col1; c <= col2; c++)
				data[r - row1][c - col1] = getNumber(r, c, false);
	}

	// ---- rows and columns (heights in twips, widths in the book's units)

	public int getColWidth(int col) {
		return m_colInfo.getSize(col);
	}

	public void setColWidth(int col1, int col2, int width, boolean autoSize) {
		m_colInfo.setSize(col1, col2, width, true, autoSize);
	}

	public int getDefaultColWidth() {
		return m_colInfo.defaultSize;
	}

	public void setDefaultColWidth(int width) {
		m_colInfo.setDefaultSize(width, false);
	}

	public boolean isColHidden(int col) {
		return m_colInfo.isHidden(col);
	}

	public void setColHidden(int col1, int col2, boolean hidden) {
		m_colInfo.setHiddenRange(col1, col2, hidden);
	}

	public int getRowHeight(int row) {
		return m_rowInfo.getSize(row);
	}

	/** Gives every row of row1..row2 the height (equalizes); isAuto marks them as following their contents. */
	public void setRowHeight(int row1, int row2, int height, boolean equalizes, boolean isAuto) {
		m_rowInfo.setSize(row1, row2, height, !isAuto, isAuto);
	}

	public int getDefaultRowHeight() {
		return m_rowInfo.defaultSize;
	}

	public void setDefaultRowHeight(int height, boolean automatic) {
		m_rowInfo.setDefaultSize(height, automatic);
	}

	public boolean isRowHidden(int row) {
		return m_rowInfo.isHidden(row);
	}

	public void setRowHidden(int row1, int row2, boolean hidden) {
		m_rowInfo.setHiddenRange(row1, row2, hidden);
	}

	public boolean isRowHeightAutomatic(int row) {
		return m_rowInfo.isAutoSize(row);
	}

	public boolean isDefaultRowHeightAutomatic() {
		return m_rowInfo.defaultOption;
	}

	public int getColOutlineLevel(int col) {
		return m_colInfo.getOutlineLevel(col);
	}

	public void setColOutlineLevel(int col1, int col2, int level, boolean collapsed) {
		m_colInfo.setOutlineLevel(col1, col2, level, collapsed);
	}

	public int getRowOutlineLevel(int row) {
		return m_rowInfo.getOutlineLevel(row);
	}

	public void setRowOutlineLevel(int row1, int row2, int level, boolean collapsed) {
		m_rowInfo.setOutlineLevel(row1, row2, level, collapsed);
	}

	public void setColSummaryBeforeDetail(boolean b) {
		m_colInfo.m_summaryBeforeDetail = b;
	}

	public void setRowSummaryBeforeDetail(boolean b) {
		m_rowInfo.m_summaryBeforeDetail = b;
	}

	// ---- headings

	public int getHeaderWidth() {
		return m_nHeaderWidth;
	}

	public void setHeaderWidth(int width) {
		m_nHeaderWidth = width;
	}

	public int getHeaderHeight() {
		return m_nHeaderHeight;
	}

	public void setHeaderHeight(int height) {
		m_nHeaderHeight = height;
	}

	/** The text shown in a column's heading instead of its letters, or null. */
	public String getColText(int col) {
		return m_colText.get(col);
	}

	public void setColText(int col, String text) {
		m_colText.put(col, text);
	}

	public String getRowText(int row) {
		return m_rowText.get(row);
	}

	public void setRowText(int row, String text) {
		m_rowText.put(row, text);
	}

	public String getTopLeftText() {
		return m_topLeftText;
	}

	public void setTopLeftText(String text) {
		m_topLeftText = text;
	}

	// ---- protection

	/**
	 * Turns protection on or off. The password is kept as its hash; turning protection off needs
	 * the same password, else error 64. flags are the actions still allowed while protected.
	 */
	public void setProtection(boolean protect, String password, int flags) throws CellException {
		short hash = Workbook.hashPassword(password);
		// A stored hash of 0 needs no matching password to turn protection off. Turning protection
		// on always takes the new hash.
		if (!protect && isProtected && passwordHash != 0 && hash != passwordHash)
			throw new CellException((short) 64);
		isProtected = protect;
		protectionOptions = flags;
		// The hash is cleared when protection goes off, so a later unprotect needs no password.
		passwordHash = protect ? hash : 0;
		m_book.modified(true);
	}

	public boolean isProtected() {
		return isProtected;
	}

	/** Turns protection on or off, keeping the password and flags. */
	public void setEnableProtection(boolean protect) {
		isProtected = protect;
		m_book.modified(false);
	}

	/**
	 * Whether a cell is locked, which protection keeps from changes: as its own format says, else
	 * its row's, else its column's; cells are locked by default.
	 */
	public boolean isCellLocked(int row, int col) {
		FormatImpl f = getFormat(row, col);
		return f == null || f.m_bLocked;
	}

	/** The format of a cell: its own, else its row's, else its column's; null for the default. */
	public FormatImpl getFormat(int row, int col) {
		RowImpl r = getRow(row);
		EntryMover e = r != null ? r.getCell(col) : null;
		FormatImpl f = e != null ? e.m_format : null;
		RowColInfo info;
		// The cell's own format wins, then its row's, then its column's. A row format therefore
		// hides a column format for the cells it covers.
		if (f == null && (info = m_rowInfo.find(row)) != null)
			f = info.format;
		if (f == null && (info = m_colInfo.find(col)) != null)
			f = info.format;
		return f;
	}

	/** Whether an action (one bit of the protection flags) is allowed. */
	public boolean isAllowed(int action) {
		// An unprotected sheet allows every action. A protected one allows only the actions whose
		// bits are set in the flags.
		return !isProtected || (protectionOptions & action) != 0;
	}

	/** The sheet whose drawing has this client. */
	public static Sheet fromDrawingClient(ShapeClient client) {
		// A drawing without a client (the one a cell's validation list is made in) has no sheet.
		if (client == null)
			return null;
		return ((SheetDrawingClient) client).m_sheet;
	}

	private ShapeContainer m_drawing;
	private ShapeContainer m_hfDrawing;
	/** The highest object id read from the file. */
	public int maxShapeId;

	/** Sets the drawing of the sheet, as a reader gives it; it joins its drawing group. */
	public void setDrawing(ShapeContainer drawing, ReadContext reader) {
		m_drawing = drawing;
		// The drawing is checked against its group first so that setting it again does not
		// register it twice.
		if (drawing != null && !drawing.m_dgg.containsDrawing(drawing))
			drawing.m_dgg.addDrawing(drawing);
	}

	/** Sets the drawing of the header and footer pictures. */
	public void setHFDrawing(ShapeContainer drawing, ReadContext reader) {
		m_hfDrawing = drawing;
		if (drawing != null && !drawing.m_dgg.containsDrawing(drawing))
			drawing.m_dgg.addDrawing(drawing);
	}

	/** Whether the sheet has a drawing (shapes). */
	public boolean hasDrawing() {
		return m_drawing != null;
	}

	/** The drawing of the sheet (its shapes). */
	public ShapeContainer getDrawingImpl() {
		if (m_drawing == null)
			setDrawing(new ShapeContainer(getDrawingClient(), m_book.getDrawingGroupImpl()), null);
		return m_drawing;
	}

	private SheetDrawingClient m_drawingClient;

	/** The client of the sheet's drawing. */
	public ShapeClient getDrawingClient() {
		if (m_drawingClient == null)
			m_drawingClient = new SheetDrawingClient(this);
		return m_drawingClient;
	}

	/** Adds a drawing object of a GRObject type at a position in points. */
	public GRObject addGRObject(short type, double left, double top, double right, double bottom) throws CellException {
		ShapeContainer dg = getDrawingImpl();
		ClientAnchor anchor = getDrawingClient().getClientAnchor(null,
			new SheetShapeAnchor(left, top, right, bottom, FloatingObject.eMoveAndSize));
		app.props.ShapeBase shape = ShapeFactory.addShape(this, dg, type, anchor);
		ShapeClientData cd = new ShapeClientData(shape);
		// New ids count on from the highest id read, so they never repeat one that came from the
		// file.
		cd.m_nID = ++maxShapeId;
		cd.objectType = type;
		shape.m_cd = cd;
		m_book.modified(false);
		shape.invalidate();
		return cd.getGRObject();
	}

	public void removeGRObject(GRObject object) throws CellException {
		if (isProtected)
			throw new CellException((short) 1);
		getDrawingImpl().deleteShape(object.getShapeImpl());
	}

	public GRObject getFirstGRObject() {
		return m_drawing == null || m_drawing.getShapeCount() == 0 ? null : getGRObject(0);
	}

	public GRObject getGRObject(int index) {
		return index < 0 || m_drawing == null || index >= m_drawing.getShapeCount() ? null
			: grObject(m_drawing.getShapeImpl(index));
	}

	public GRObject getGRObject(String name) {
		app.props.ShapeBase shape = m_drawing == null ? null : m_drawing.findShape(name);
		return shape == null ? null : grObject(shape);
	}

	/** The drawing object after the one with client id id, or null. */
	public GRObject getNextGRObject(int id) {
		int n = m_drawing == null ? 0 : m_drawing.getShapeCount();
		// The walk stops one shape short of the end, because the last shape has no next one.
		for (int i = 0; i < n - 1; i++)
			if (m_drawing.getShapeImpl(i).m_cd != null && m_drawing.getShapeImpl(i).m_cd.getID() == id)
				return grObject(m_drawing.getShapeImpl(i + 1));
		return null;
	}

	/** The API object of a shape; a shape read without client data gets it here. */
	GRObject grObject(app.props.ShapeBase shape) {
		if (shape.m_cd == null) {
			shape.m_cd = new ShapeClientData(shape);
			// The id is given only once. Later calls reuse the client data made here.
			shape.m_cd.m_nID = ++maxShapeId;
		}
		return shape.m_cd.getGRObject();
	}

	// ---- hyperlinks

	public void addHyperlink(int row1, int col1, int row2, int col2, String description, int type, String address) {
		m_hyperlinks.add(new Hyperlink(this, row1, col1, row2, col2, description, type, address));
		m_book.modified(false);
	}

	/** The hyperlinks whose cells are still there. */
	public HyperlinkInfo[] getHyperlinks() {
		// The range is the whole sheet. getHyperlinks(...) returns null rather than an empty list,
		// and that null becomes an empty array here.
		HyperlinkList list = getHyperlinks(0, 0, RangeRef2.MAX_ROW, RangeRef2.MAX_COL);
		HyperlinkInfo[] a = new HyperlinkInfo[list != null ? list.getHyperlinkCount() : 0];
		for (int i = 0; i < a.length; i++)
			a[i] = list.getHyperlink(i).getAPI();
		return a;
	}

	/** The hyperlinks that meet the range, or null when there are none. */
	public HyperlinkList getHyperlinks(int row1, int col1, int row2, int col2) {
		HyperlinkList list = new HyperlinkList();
		for (int i = 0; i < m_hyperlinks.getHyperlinkCount(); i++)
			if (m_hyperlinks.getHyperlink(i).intersects(row1, col1, row2, col2))
				list.add(m_hyperlinks.getHyperlink(i));
		return list.getSize() > 0 ? list : null;
	}

	public void removeHyperlink(Hyperlink link) {
		m_hyperlinks.remove(link);
		m_book.modified(false);
	}

	// ---- what comes with later areas

	/** A manual page break before the column: it starts a new page. */
	public void addColPageBreak(int col) {
		getPrintInfo().getColBreaks().add(col);
		m_book.modified(false);
	}

	/** A manual page break before the row: it starts a new page. */
	public void addRowPageBreak(int row) {
		getPrintInfo().getRowBreaks().add(row);
		m_book.modified(false);
	}

	/** Puts the range on the clipboard. */
	public void editCopy(int row1, int col1, int row2, int col2) {
		m_book.m_cache.m_cutTracker.setSource(this, new Area(row1, col1, row2, col2));
	}

	public void editCut(int row1, int col1, int row2, int col2) {
		m_book.m_cache.m_cutTracker.setSource(this, new Area(row1, col1, row2, col2));
	}

	/** The range as tab-separated text: the values shown, or (values false) the entries with formulas. */
	public String getClipText(int row1, int col1, int row2, int col2, boolean values) throws CellException {
		return SheetCells.getText(this, row1, col1, row2, col2, values);
	}

	/**
	 * Sorts the rows of the range by the keys (1-based columns of the range, negative for the
	 * other way), descending or not.
	 */
	public void sort(int row1, int col1, int row2, int col2, boolean descending, int[] keys) throws CellException {
		sort(row1, col1, row2, col2, descending, keys, keys.length);
	}

	/** Sorts the rows of the range by the first nKeys keys. */
	public void sort(int row1, int col1, int row2, int col2, boolean descending, int[] keys, int nKeys) throws CellException {
		SheetCells.sort(this, row1, col1, row2, col2, false, descending, keys, nKeys);
	}

	// ---- parts that later areas fill

	private final PrintInfo m_printInfo = new PrintInfo();

	public PrintInfo getPrintInfo() {
		return m_printInfo;
	}

	public ModelBounds getCellFormat(int row1, int col1, int row2, int col2) throws CellException {
		ModelBounds bounds = new ModelBounds(m_book);
		bounds.getCellFormats(this, row1, col1, row2, col2);
		return bounds;
	}

	// ---- conditional formats: collections of formats with the areas they apply to

	/** The anchors that follow the cells (the areas of the conditional formats). */
	public final AnchorList m_anchors = new AnchorList();
	private final ArrayList<ConditionalFormatCollection> m_conditionalFormats = new ArrayList<ConditionalFormatCollection>();

	/** The formats that apply to the first area, none when no conditional format does. */
	public ConditionalFormat[] getConditionalFormats(RangeRef2[] areas) throws CellException {
		if (areas.length == 0)
			throw new SelectionException();
		RangeRef2 a = areas[0];
		for (ConditionalFormatCollection collection : m_conditionalFormats)
			if (collection.intersects(a.getRow1(), a.getCol1(), a.getRow2(), a.getCol2()))
				return collection.cloneConditionalFormats(new CopyContext(this, this));
		return new ConditionalFormat[0];
	}

	/**
	 * Gives the areas the formats (at most three are compared to find a collection with the same
	 * ones), taking them out of the collections they were in; no formats clears them.
	 */
	public void setConditionalFormats(ConditionalFormat[] formats, RangeRef2[] areas) {
		for (RangeRef2 a : areas)
			for (ConditionalFormatCollection collection : new ArrayList<ConditionalFormatCollection>(m_conditionalFormats))
				collection.remove(a.getRow1(), a.getCol1(), a.getRow2(), a.getCol2());
		// Collections left with no areas are dropped. The walk runs from the end so that removing
		// one does not skip the next.
		for (int i = m_conditionalFormats.size(); --i >= 0;)
			if (m_conditionalFormats.get(i).isEmpty())
				m_conditionalFormats.remove(i);
		boolean any = false;
		for (ConditionalFormat f : formats)
			any |= f != null && !f.isEmpty();
		if (any && areas.length > 0) {
			ConditionalFormatCollection target = null;
			for (ConditionalFormatCollection collection : m_conditionalFormats)
				if (target == null && collection.equals(formats))
					target = collection;
			if (target == null) {
				target = ConditionalFormatCollection.create(this);
				for (ConditionalFormat f : formats)
					if (f != null && !f.isEmpty()) {
						// A format not yet bound to a sheet is bound to this one.
						if (f.getSheet() == null)
							f.setSheet(this);
						target.add(f);
					}
				m_conditionalFormats.add(target);
			}
			for (RangeRef2 a : areas)
				target.add(a);
		}
		m_book.modified(false);
	}

	public int getConditionalFormatInfoCount() {
		return m_conditionalFormats.size();
	}

	public ConditionalFormatCollection getConditionalFormatInfo(int index) {
		return m_conditionalFormats.get(index);
	}

	/** The collection with an area holding the range, null when there is none. */
	public ConditionalFormatCollection getConditionalFormatInfo(Area range) {
		for (ConditionalFormatCollection collection : m_conditionalFormats)
			if (collection.contains(range))
				return collection;
		return null;
	}

	public void addConditionalFormatInfo(ConditionalFormatCollection info) {
		m_conditionalFormats.add(info);
	}

	public void removeConditionalFormat(ConditionalFormatCollection info) {
		m_conditionalFormats.remove(info);
	}

	/**
	 * Puts tab-separated text in from the range's first cell and sets the range to what it
	 * covers: as constant values, or (entries) each field as typed.
	 */
	public void setClipText(String text, RangeRef range, boolean values, boolean entries) throws CellException {
		SheetCells.setText(this, text, range, values);
	}

	public void copyRange(Area src, Sheet dstSheet, Area dst, text.collation.CopyContext context, short what,
			boolean move, short flags, boolean undo) throws CellException {
		SheetCells.copy(this, src, dstSheet, dst, flags);
		if (move)
			SheetCells.clear(this, src.getRow1(), src.getCol1(), src.getRow2(), src.getCol2(), 7);
	}

	/**
	 * Writes the range as tab-separated lines: the values shown (valuesOnly) or the entries with
	 * their formulas; code page 1200 or 1201 gives UTF-16 (little or big endian), after a byte
	 * order mark at the start of the stream; others go through the converter or Java's charset of
	 * that code page.
	 */
	public void writeTabbedText(int row1, int col1, int row2, int col2, boolean valuesOnly, StorageOutputStream out,
			TextConverter converter, short codePage) throws IOException, CellException {
		String text = getClipText(row1, col1, row2, col2, valuesOnly);
		byte[] bytes;
		if (codePage == 1200 || codePage == 1201) {
			// The byte order mark goes only at the very start of the stream, so text appended
			// later carries none.
			bytes = ((out.getPosition() == 0 ? "\uFEFF" : "") + text).getBytes(codePage == 1200 ? StandardCharsets.UTF_16LE
					: StandardCharsets.UTF_16BE);
		} else if (converter != null) {
			// Two bytes are allowed for each character. fromUnicode returns the number of bytes it
			// wrote, and the array is cut to that length.
			bytes = new byte[text.length() * 2];
			bytes = Arrays.copyOf(bytes, converter.fromUnicode(bytes, new TextBuffer().append(text), 0, text.length()));
		} else {
			Charset cs = StandardCharsets.ISO_8859_1;
			try {
				// For example, code page 1252 is looked up as "Cp1252". An unknown or malformed
				// name throws a runtime exception and leaves Latin-1 in place.
				cs = Charset.forName("Cp" + codePage);
			} catch (RuntimeException e) {
				// not a code page Java knows: Latin-1
			}
			bytes = text.getBytes(cs);
		}
		out.write(bytes, 0, bytes.length);
	}

	/** The sheet's autofilter, null when it has none (no filter range). */
	public AutoFilter getAutoFilter() {
		// A filter with no range counts as no autofilter, though getDataFilter may already have
		// made one.
		return m_dataFilter != null && m_dataFilter.getRange() != null ? m_dataFilter : null;
	}

	private final List<SelectionRequest> m_validations = new ArrayList<>();

	/** The validation rule of the cell, the one added last when several apply; null when none. */
	public SelectionRequest getValidation(int row, int col) {
		// Rules are searched from the last one added, so a later rule wins over an earlier one on
		// the same cell.
		for (int i = m_validations.size(); --i >= 0; )
			if (m_validations.get(i).contains(row, col))
				return m_validations.get(i);
		return null;
	}

	/**
	 * The rules that still have cells; then, as files keep them, a rule for each validation rule of
	 * the formats of rows, columns and cells, over the cells that have it (its formula must be true, its text the format's).
	 */
	List<SelectionRequest> getValidations() {
		List<SelectionRequest> rules = new ArrayList<>();
		for (SelectionRequest v : m_validations)
			if (v.getAreas().length > 0)
				rules.add(v);
		// Formats whose rule and text are equal, as the List's equals compares them, share one key
		// and so one area region. The linked map keeps the order in which they were first met.
		Map<List<Object>, AreaRegion> cells = new LinkedHashMap<>();
		eachFormat((f, row1, col1, row2, col2) -> rule(cells, f, row1, col1, row2, col2));
		for (Map.Entry<List<Object>, AreaRegion> e : cells.entrySet()) {
			RangeRef2[] areas = new RangeRef2[e.getValue().getAreaCount()];
			for (int i = 0; i < areas.length; i++)
				areas[i] = e.getValue().getAreaConst(i);
			FormatImpl.ValidationRule fr = (FormatImpl.ValidationRule) e.getKey().get(0);
			SelectionRequest v = new SelectionRequest(this) {
				RangeRef2[] getAreas() {
					return areas;
				}
			};
			v.setType(SelectionRequest.eCustom);
			// The formula is read at the cell it was stored for and rewritten for the top-left
			// cell of the first area, from which the new rule's formula is read.
			v.setFormula1(v.moved(fr.m_formula, fr.m_row, fr.m_col, areas[0].getRow1(), areas[0].getCol1()));
			v.setError(null, (String) e.getKey().get(1));
			rules.add(v);
		}
		return rules;
	}

	// what is given each format of the sheet's cells, rows and columns with the cells it covers
	private interface FormatVisitor {
		void visit(FormatImpl f, int row1, int col1, int row2, int col2);
	}

	// gives the visitor the format of each cell (null for a cell without one), then of each row and column
	private void eachFormat(FormatVisitor visitor) {
		for (int row = 0; row <= m_nLastRow; row++)
			for (int col = 0; getRow(row) != null && col < getRow(row).m_cells.length; col++)
				visitor.visit(getRow(row).m_cells[col] != null ? getRow(row).m_cells[col].m_format : null, row, col, row, col);
		for (RowColInfo i = m_rowInfo.getFirst(); i != null; i = i.next)
			visitor.visit(i.format, i.firstRC, 0, i.lastRC, RangeRef2.MAX_COL);
		for (RowColInfo i = m_colInfo.getFirst(); i != null; i = i.next)
			visitor.visit(i.format, 0, i.firstRC, RangeRef2.MAX_ROW, i.lastRC);
	}

	// adds the cells to the area of the validation rule and text of their format, when it has a rule
	private static void rule(Map<List<Object>, AreaRegion> cells, FormatImpl f, int row1, int col1, int row2, int col2) {
		if (f != null && f.get(FormatImpl.eValidationRule) != null) {
			List<Object> key = Arrays.asList(f.get(FormatImpl.eValidationRule), f.get(FormatImpl.eValidationText));
			if (!cells.containsKey(key))
				cells.put(key, new AreaRegion());
			cells.get(key).add(row1, col1, row2, col2, AreaRegion.Coalesce.YES);
		}
	}

	/** Adds a rule that has its areas already (one read from a file). */
	public void addValidation(SelectionRequest validation) {
		m_validations.add(validation);
	}

	private AutoFilter m_dataFilter;

	public boolean hasDataFilter() {
		return m_dataFilter != null;
	}

	/** The sheet's autofilter, made when it has none (as a file's filter records are read). */
	public AutoFilter getDataFilter() {
		if (m_dataFilter == null)
			m_dataFilter = new AutoFilter(this);
		return m_dataFilter;
	}

	/** Applies the rule to the areas, whose cells the other rules give up; a formula that does not parse is refused. */
	public void addValidation(SelectionRequest validation, RangeRef2[] areas) throws CellException {
		// The rule is checked before any other rule gives up cells, so a refused rule leaves the
		// sheet's rules unchanged.
		validation.check();
		for (SelectionRequest v : m_validations)
			if (v != validation)
				v.remove(areas);
		validation.setAreas(areas);
		// Removing and re-adding moves the rule to the end, where getValidation finds it first.
		m_validations.remove(validation);
		m_validations.add(validation);
		m_book.modified(true);
	}

	/** Makes the sheet a chart sheet (its chart comes as the one shape of its drawing). */
	public void initChartSheet() {
		m_eSheetType = eChartSheet;
	}

	/** The chart of a chart sheet: the one shape of its drawing (null when it has none). */
	public ChartObject getChartSheetFcChartImpl() {
		return m_drawing != null && m_drawing.getShapeCount() > 0 && m_drawing.getShapeImpl(0) instanceof ChartObject
				? (ChartObject) m_drawing.getShapeImpl(0) : null;
	}

	// ---- what a file reader fills

	/** Where the sheet's records start in the book stream. */
	public int streamPosition;
	public String codeName;
	/** Lotus 1-2-3 rules for formulas; the file keeps the flag. */
	public boolean m_bLotusEvaluation;
	public boolean hasProtectionOptions;
	/** Formats of the row and column headings and of the corner between them, null for the default. */
	public FormatImpl rowHeadingFormat, colHeadingFormat, cornerFormat;
	/** The sheet-layout record as read (tab colour and the like), kept for writing. */
	private byte[] m_sheetLayoutData;
	private short m_nTabColor = -1;
	private boolean m_bViewFlag;
	private final CellAreaList m_mergedCells = new CellAreaList();

	/** The view info of the sheet in the book's own window. */
	public SheetViewInfo getHeadlessSheetViewInfo() {
		// The view info is made on first use.
		SheetViewInfo info = getViewInfo(m_book.window);
		return info != null ? info : createViewInfo(m_book.window);
	}

	/** Names the sheet as the file does (a file's names need no checks). */
	public void initName(String name, boolean bCheck, boolean bNotify) {
		m_name = name;
	}

	/** Sets the columns col1..col2 as a column record gives them. */
	public void setColInfo(int col1, int col2, boolean bDefault, int width, FormatImpl format, int level, boolean collapsed,
			boolean hidden) {
		m_colInfo.setSize(col1, col2, width, !bDefault, false);
		m_colInfo.setFormat(col1, col2, format);
		m_colInfo.setOutlineLevel(col1, col2, level, collapsed);
		if (hidden)
			m_colInfo.setHiddenRange(col1, col2, true);
	}

	/** Sets the rows row1..row2 as a row record gives them: with bDefault the rows keep the default height. */
	public void setRowInfo(int row1, int row2, boolean bDefault, boolean autoSize, int height, FormatImpl format, int level,
			boolean collapsed, boolean hidden) {
		// With bDefault the height is left alone, but the row's format, outline and hidden state
		// are still applied.
		if (!bDefault)
			m_rowInfo.setSize(row1, row2, height, !autoSize, autoSize);
		m_rowInfo.setFormat(row1, row2, format);
		m_rowInfo.setOutlineLevel(row1, row2, level, collapsed);
		if (hidden)
			m_rowInfo.setHiddenRange(row1, row2, true);
	}

	public void setRowHeadingWidth(int width, boolean bNotify) {
		m_nHeaderWidth = width;
	}

	public void setColHeadingHeight(int height, boolean bNotify) {
		m_nHeaderHeight = height;
	}

	public void setSheetLayoutData(byte[] data) {
		m_sheetLayoutData = data;
	}

	/** The colour of the sheet's tab, a palette index (-1 none). */
	public void setSheetTabColor(short color) {
		m_nTabColor = color;
	}

	public void setViewFlag(boolean flag, BiffWorkbookReader reader) {
		m_bViewFlag = flag;
	}

	/** The merged areas of the sheet. */
	public CellAreaList.Iterator getMergedCellsIterator() {
		return m_mergedCells.iterator();
	}

	void addMergedArea(Area area) {
		m_mergedCells.add(area);
	}

	/** The entry at row, col, made as an empty entry (a cell that shows the row's or column's format) when there is none. */
	public EntryMover newCell(int row, int col, boolean bNotify, boolean bFormat, boolean bRecalc) {
		RowImpl r = initRow(row);
		r.growCells(col, false);
		// A placeholder holds only a format. shrink turns placeholders into real cells once
		// reading is done.
		if (r.m_cells[col] == null)
			r.m_cells[col] = new EntryMover(this, null);
		return r.m_cells[col];
	}

	// ---- pivot tables

	private final ArrayList<PivotRange> m_pivotRanges = new ArrayList<PivotRange>();

	public void addPivotRange(PivotRange range) {
		if (!m_pivotRanges.contains(range))
			m_pivotRanges.add(range);
	}

	public void removePivotRange(PivotRange range) {
		m_pivotRanges.remove(range);
	}

	public int getPivotRangeCount() {
		return m_pivotRanges.size();
	}

	public PivotRange getPivotRangeImpl(int i) {
		return m_pivotRanges.get(i);
	}

	/** The pivot range of the sheet named so (case ignored), or null. */
	public PivotRange getPivotRangeImpl(TextBuffer name) {
		for (PivotRange pr : m_pivotRanges)
			if (pr.getName().equalsIgnoreCase(name.toString()))
				return pr;
		return null;
	}

	/** The first pivot range of the sheet that the id identifies, or null. */
	public PivotRange getPivotRange(ID id) {
		for (PivotRange pr : m_pivotRanges)
			if (id.identifies(pr))
				return pr;
		return null;
	}

	/** Adds the pivot ranges of the sheet to the list. */
	public void getPivotRanges(ObjectList list) {
		for (PivotRange pr : m_pivotRanges)
			list.add(pr);
	}

	/**
	 * Fits the widths of columns col1..col2 to their widest text in rows row1..row2 (columns with
	 * no text keep theirs); bAuto marks them as sized to fit.
	 */
	public void setColWidthAuto(int row1, int col1, int row2, int col2, boolean bAuto) throws CellException {
		CellRefUtil.checkRowsAndCols(row1, col1, row2, col2);
		// The 1-by-1 image exists only to give font metrics, and its graphics are disposed of at
		// the end.
		Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
		for (int c = col1; c <= col2; c++) {
			int px = 0;
			// Rows past the last one holding a cell are not scanned.
			for (int r = row1; r <= Math.min(row2, getLastRow()); r++) {
				String text = getFormattedText(r, c);
				if (!text.isEmpty())
					px = Math.max(px, g.getFontMetrics(CellFormatPainter.fontOf(this, getFormat(r, c), 100)).stringWidth(text));
			}
			// A column with no text keeps its width. A column with text gets its pixel width plus
			// 6, in 256ths of SheetPainter.CHAR_WIDTH.
			if (px > 0)
				setColWidth(c, c, (px + 6) * 256 / SheetPainter.CHAR_WIDTH, bAuto);
		}
		g.dispose();
	}

	/** Fits the heights of rows row1..row2 to the tallest font of their cells in col1..col2. */
	public void setRowHeightAuto(int row1, int col1, int row2, int col2, boolean bAuto) throws CellException {
		CellRefUtil.checkRowsAndCols(row1, col1, row2, col2);
		Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
		for (int r = row1; r <= row2; r++) {
			if (r > getLastRow()) {
				// the rows past the last one in use hold no text
				setRowHeight(r, row2, getDefaultRowHeight(), false, bAuto);
				break;
			}
			int px = 0;
			for (int c = col1; c <= Math.min(col2, getLastColForRow(r)); c++)
				if (!getFormattedText(r, c).isEmpty())
					px = Math.max(px, g.getFontMetrics(CellFormatPainter.fontOf(this, getFormat(r, c), 100)).getHeight());
			// a pixel is 15 twips at 96 pixels an inch
			setRowHeight(r, r, px > 0 ? (px + 2) * 15 : getDefaultRowHeight(), false, bAuto);
		}
		g.dispose();
	}

	/**
	 * Reads text (a leading '=' optional) as a formula entered at row, col with the locale, into
	 * cell (a new cell when null), and returns that cell. flags name the kind of entry wanted; a
	 * reference reads the same for every kind.
	 */
	public Cell parseEntry(String text, int row, int col, int flags, Cell cell, LocaleInfo locale) throws CellException {
		Formula f = m_book.getCalcEngine().parse(text, this, row, col, locale);
		if (cell == null)
			cell = new Cell();
		cell.setFormula(f);
		return cell;
	}

	/** Whether every cell of r is empty. */
	public boolean allCellsInRangeAreEmpty(RangeRef2 r) {
		for (int row = r.getRow1(); row <= Math.min(r.getRow2(), getLastRow()); row++)
			for (int col = r.getCol1(); col <= Math.min(r.getCol2(), getLastColForRow(row)); col++)
				if (getCell(row, col) != null && getCell(row, col).getValue().getType() != CellValue.eEmpty)
					return false;
		return true;
	}

	/**
	 * Grows area to the current region around it: while a cell next to it (diagonals too) is not
	 * empty, the area takes in that row or column.
	 */
	public void growRange(Area area, int flags) {
		// The area grows until a whole pass adds no row or column. Each pass tests against the
		// bounds it started with.
		for (boolean grown = true; grown;) {
			grown = false;
			int r1 = area.getRow1(), c1 = area.getCol1(), r2 = area.getRow2(), c2 = area.getCol2();
			// The ring around the area is clipped to the sheet. Its corners are included in each
			// check, so cells that touch only diagonally also grow the area.
			int top = Math.max(0, r1 - 1), left = Math.max(0, c1 - 1), bottom = Math.min(RangeRef2.MAX_ROW, r2 + 1), right = Math.min(RangeRef2.MAX_COL, c2 + 1);
			if (r1 > 0 && !allCellsInRangeAreEmpty(new Area(top, left, top, right))) {
				r1 = top;
				grown = true;
			}
			if (r2 < RangeRef2.MAX_ROW && !allCellsInRangeAreEmpty(new Area(bottom, left, bottom, right))) {
				r2 = bottom;
				grown = true;
			}
			if (c1 > 0 && !allCellsInRangeAreEmpty(new Area(top, left, bottom, left))) {
				c1 = left;
				grown = true;
			}
			if (c2 < RangeRef2.MAX_COL && !allCellsInRangeAreEmpty(new Area(top, right, bottom, right))) {
				c2 = right;
				grown = true;
			}
			area.set(r1, c1, r2, c2);
		}
	}

	/** base (PivotTable when null) followed by the first number no pivot range of the book is named with. */
	public TextBuffer getPivotRangeDefaultName(TextBuffer base) {
		String prefix = base != null ? base.toString() : "PivotTable";
		// Numbering starts at 1, giving PivotTable1 first, and the names of every sheet's pivot
		// ranges are checked.
		for (int n = 1;; n++) {
			TextBuffer name = new TextBuffer(prefix + n);
			boolean used = false;
			for (int i = 0; i < m_book.getSheetCount() && !used; i++)
				used = m_book.getSheet(i).getPivotRangeImpl(name) != null;
			if (!used)
				return name;
		}
	}

	/** Gives dst copies of this sheet's cells (values, formulas, formats), row and column sizes and header texts. */
	void copyContentsTo(Sheet dst) {
		for (int row = 0; row <= m_nLastRow; row++) {
			RowImpl r = getRow(row);
			for (int c = r != null ? r.m_cells.length : 0; --c >= 0;)
				if (r.m_cells[c] != null) {
					// A row is made in dst only when this sheet has a cell in it.
					RowImpl d = dst.initRow(row);
					d.growCells(c, false);
					d.m_cells[c] = SheetCells.copyOf(r.m_cells[c], 7);
				}
		}
		dst.m_rowInfo.copyRuns(m_rowInfo);
		dst.m_colInfo.copyRuns(m_colInfo);
		dst.m_colText.putAll(m_colText);
		dst.m_rowText.putAll(m_rowText);
		dst.m_topLeftText = m_topLeftText;
		dst.m_nHeaderWidth = m_nHeaderWidth;
		dst.m_nHeaderHeight = m_nHeaderHeight;
	}

	/** Turns the entries a reader made into cells. */
	void shrink() {
		for (int row = 0; row <= m_nLastRow; row++) {
			RowImpl r = getRow(row);
			for (int c = r != null ? r.m_cells.length : 0; --c >= 0;)
				if (r.m_cells[c] != null && r.m_cells[c].getClass() == EntryMover.class)
					r.m_cells[c] = r.m_cells[c].toCell();
		}
	}
}
