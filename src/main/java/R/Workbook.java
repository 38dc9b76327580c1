package R;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.graphics.CellFont;
import app.graphics.ColorPalette;
import app.props.DocumentContext;
import app.props.PlotGroup;

import text.collation.ChartElement;
import text.collation.CollationSpec;
import text.collation.FormatSettings;
import text.collation.LocaleInfo;
import text.collation.PermissionException;
import text.collation.Registrant;
import text.collation.ValueFormat;

import com.mirafen.CellException;
import com.mirafen.CellModifyEvent;

import cfb.CompoundFile;

import doc.BookOptions;

import io.SaveConfig;

import pivot.PivotBook;

import storage.ByteStorage;
import storage.ResourceLocator;
import storage.Storage;
import storage.StorageInputStream;
import storage.StorageOutputStream;

import validation.Validator;

/**
 * A workbook: its sheets, defined names and settings, in a group (CollationSpec) whose lock
 * guards every change. It keeps its windows (BookWindow) and listeners and tells them of changes.
 */
public class Workbook implements Registrant {
	public final CollationSpec collation;
	/** The books calculating with this one; m_relatedBooks is the same object. */
	public final RelatedBooks m_cache;
	public final RelatedBooks m_relatedBooks;
	final DefinedNameList definedNames = new DefinedNameList();
	/** Texts of the custom messages, by message id. */
	public final HashMap<Integer, String> customMsgs = new HashMap<Integer, String>();

	public boolean protectionSet;
	/** With protection on, the actions on sheets that stay allowed (checkProhibited). */
	public int protectionFlags;
	public short passwordHash;
	public boolean autoCalc = true;
	/** Background color index of drop-down lists; -1 for the default. */
	public int dropdownBKColor = -1;
	public boolean m_bIteration;
	public int m_nMaxIterations = 100;
	public double m_nMaxChange = 0.001;
	public boolean m_bPrecisionAsDisplayed;

	/** What the last file read found (its type and options). */
	public FileOptions m_lastReadInfo = new FileOptions(this);

	/** The book's own window state, kept with the book (the one the files save). */
	public final BookWindow window;

	private final ArrayList<Sheet> m_sheets = new ArrayList<Sheet>();
	private final ArrayList<BookWindow> m_windows = new ArrayList<BookWindow>();
	private final ArrayList<BookListener> m_listeners = new ArrayList<BookListener>();
	private String m_name;
	private String m_groupName;
	private int m_nSerialNumber;
	private boolean m_bInited;
	private boolean m_bModified;
	private boolean m_bColWidthInTwips;
	private ColorPalette m_palette;

	/** A book with one sheet in group, or in a group of its own when group is null. */
	public Workbook(CollationSpec group) {
		collation = group != null ? group : new CollationSpec();
		m_cache = m_relatedBooks = new RelatedBooks(this);
		getLock();
		try {
			initBook();
			window = new BookWindow(this);
			addWindow(window);
			window.init();
		} catch (CellException e) {
			throw new IllegalStateException(e);
		} finally {
			releaseLock();
		}
	}

	public CollationSpec getGroup() {
		return collation;
	}

	public void getLock() {
		collation.getLock();
	}

	public void releaseLock() {
		collation.releaseLock();
	}

	public String getName() {
		return m_name;
	}

	public void setName(String name) {
		m_name = name;
	}

	public String getGroupName() {
		return m_groupName;
	}

	public void setGroupName(String name) {
		m_groupName = name;
	}

	public ColorPalette getPalette() {
		if (m_palette == null)
			m_palette = new ColorPalette();
		return m_palette;
	}

	public CalcEngine getCalcEngine() {
		return m_cache.getCalcEngine();
	}

	/** A fresh context for a copy that maps nothing yet. */
	public CopyContext getNullCopyInfo() {
		return new CopyContext();
	}

	/** Gives an empty book its first sheet; the book counts as set up from then on. */
	public void initBook() throws CellException {
		if (m_sheets.isEmpty())
			insertSheets(0, 1);
		m_bInited = true;
		refreshWindows();
		for (BookListener l : new ArrayList<BookListener>(m_listeners))
			l.bookInited();
	}

	/** Empties the book: no sheets, names or settings; initBook sets it up again. */
	public void reset() {
		m_bInited = false;
		m_sheets.clear();
		definedNames.clear();
		customMsgs.clear();
		protectionSet = false;
		protectionFlags = 0;
		passwordHash = 0;
		m_bModified = false;
		m_workingFile = null;
	}

	public boolean isInited() {
		return m_bInited;
	}

	public boolean isNotifyDisabled() {
		return false;
	}

	public int newSerialNumber() {
		return ++m_nSerialNumber;
	}

	/** Notes a change; with bRecalc the formulas need calculating again. */
	public void modified(boolean bRecalc) {
		m_bModified = true;
		if (bRecalc)
			invalidateRecalc();
	}

	public boolean isModified() {
		return m_bModified;
	}

	public void invalidateRecalc() {
		m_relatedBooks.invalidateRecalc();
	}

	// ---- windows and listeners

	/** Adds a window on the book: every sheet gets a view info for it. */
	public void addWindow(BookWindow w) {
		m_windows.add(w);
		w.setCopyNumber(m_windows.size());
	}

	/** The window whose view state a file saves: the first view's window, else the book's own. */
	BookWindow getSaveWindow() {
		return m_windows.size() > 1 ? m_windows.get(1) : window;
	}

	public void removeWindow(BookWindow w) {
		if (m_windows.remove(w))
			w.detachFromSheets();
	}

	public SheetViewInfo getSheetViewInfo(BookWindow window, int sheet) {
		return getSheetImpl(sheet).getViewInfo(window);
	}

	public void addBookListener(BookListener l) {
		m_listeners.add(l);
	}

	public void removeBookListener(BookListener l) {
		m_listeners.remove(l);
	}

	public int getBookListenerCount() {
		return m_listeners.size();
	}

	public BookListener getBookListener(int i) {
		return m_listeners.get(i);
	}

	/** Tells the listeners that the cell row, col of a sheet changed. */
	void cellModified(int row, int col) {
		m_bModified = true;
		invalidateRecalc();
		if (m_bInited)
			for (BookListener l : new ArrayList<BookListener>(m_listeners))
				l.modified(row, col);
	}

	/**
	 * Tells the listeners that a region is about to change (region 2 is -1 when there is none);
	 * true when one of them cancels the change.
	 */
	public boolean notifyStartRichModified(CellModifyEvent.ModifyAction action, int sheet, int top, int left,
			int bottom, int right, int sheet1, int top1, int left1, int bottom1, int right1) {
		boolean cancel = false;
		if (m_bInited)
			for (BookListener l : new ArrayList<BookListener>(m_listeners))
				cancel |= l.richStartModified(action, sheet, top, left, bottom, right, sheet1, top1, left1, bottom1, right1);
		return cancel;
	}

	public void notifyEndRichModified(CellModifyEvent.ModifyAction action, int sheet, int top, int left,
			int bottom, int right, int sheet1, int top1, int left1, int bottom1, int right1) {
		if (m_bInited)
			for (BookListener l : new ArrayList<BookListener>(m_listeners))
				l.richEndModified(action, sheet, top, left, bottom, right, sheet1, top1, left1, bottom1, right1);
	}

	// ---- sheets

	public int getSheetCount() {
		return m_sheets.size();
	}

	public Sheet getSheet(int i) {
		return m_sheets.get(i);
	}

	/** The sheet at index i, or null when there is none. */
	public Sheet getSheetImpl(int i) {
		return i >= 0 && i < m_sheets.size() ? m_sheets.get(i) : null;
	}

	/** The sheet with this name (compared ignoring case), or null. */
	public Sheet findSheet(String name) {
		for (Sheet s : m_sheets)
			if (collation.equalsIgnoreCase(s.getName(), name))
				return s;
		return null;
	}

	/** A sheet name has 1 to 31 chars, none of []:*?/\ and no apostrophe at either end. */
	public static boolean isValidSheetName(String name) {
		if (name == null || name.isEmpty() || name.length() > 31 || name.charAt(0) == '\''
				|| name.charAt(name.length() - 1) == '\'')
			return false;
		for (int i = 0; i < name.length(); i++)
			if ("[]:*?/\\".indexOf(name.charAt(i)) >= 0)
				return false;
		return true;
	}

	/** Inserts count new sheets before the sheet at index; they are named Sheet1, Sheet2 ... as free. */
	public void insertSheets(int index, int count) throws CellException {
		if (index < 0 || index > m_sheets.size() || count < 1)
			throw new ChartElement();
		int n = 1;
		for (int i = 0; i < count; i++) {
			while (findSheet("Sheet" + n) != null)
				n++;
			m_sheets.add(index + i, new Sheet(this, index + i, "Sheet" + n));
		}
		sheetsChanged();
		for (BookWindow w : m_windows)
			for (int i = index; i < index + count; i++)
				m_sheets.get(i).createViewInfo(w);
		refreshWindows();
	}

	/** Deletes count sheets from index on, with the names that belong to them; one sheet must stay. */
	public void deleteSheets(int index, int count) throws CellException {
		if (index < 0 || count < 1 || index + count > m_sheets.size() || count == m_sheets.size())
			throw new ChartElement();
		for (int i = definedNames.getSize(); --i >= 0;) {
			Sheet s = definedNames.getDefinedName(i).m_sheet;
			if (s != null && s.m_sheetIndex >= index && s.m_sheetIndex < index + count)
				definedNames.delete(i, 1);
		}
		m_sheets.subList(index, index + count).clear();
		sheetsChanged();
		refreshWindows();
	}

	/** Adds sheets at the end or deletes the last ones until the book has n. */
	public void setNumSheets(int n) throws CellException {
		if (n < 1)
			throw new ChartElement();
		if (n > m_sheets.size())
			insertSheets(m_sheets.size(), n - m_sheets.size());
		else if (n < m_sheets.size())
			deleteSheets(n, m_sheets.size() - n);
	}

	private void sheetsChanged() {
		for (int i = 0; i < m_sheets.size(); i++)
			m_sheets.get(i).m_sheetIndex = i;
		modified(true);
	}

	private void refreshWindows() {
		if (m_bInited)
			for (BookWindow w : m_windows)
				w.refreshActiveSheet();
	}

	/** Refuses an action on the book's sheets that book protection does not allow. */
	public void checkProhibited(int action) throws CellException {
		if (protectionSet && (protectionFlags & action) == 0)
			throw new PermissionException();
	}

	/**
	 * Turns book protection on or off. The password is kept as its hash; turning protection off
	 * needs the same password, else error 64. flags are the sheet actions still allowed.
	 */
	public void setProtection(boolean protect, String password, int flags) throws CellException {
		short hash = hashPassword(password);
		if (!protect && protectionSet && passwordHash != 0 && hash != passwordHash)
			throw new CellException((short) 64);
		protectionSet = protect;
		protectionFlags = flags;
		passwordHash = protect ? hash : 0;
		modified(false);
	}

	/** The 16-bit hash that the file formats keep of a protection password; 0 for none. */
	public static short hashPassword(String password) {
		if (password == null || password.isEmpty())
			return 0;
		int h = 0;
		for (int i = password.length(); --i >= 0;)
			h = (((h >> 14) & 1) | ((h << 1) & 0x7fff)) ^ password.charAt(i);
		h = (((h >> 14) & 1) | ((h << 1) & 0x7fff)) ^ password.length() ^ 0xCE4B;
		return (short) h;
	}

	// ---- settings

	public boolean isColWidthInTwips() {
		return m_bColWidthInTwips;
	}

	public void setColWidthInTwips(boolean b) {
		m_bColWidthInTwips = b;
	}

	/** 1 when column widths are in twips, 0 when in characters (1/256 of a char). */
	public short getColWidthUnits() {
		return (short) (m_bColWidthInTwips ? 1 : 0);
	}

	public boolean isAutoRecalc() {
		return autoCalc;
	}

	public void setAutoRecalc(boolean b) {
		autoCalc = b;
	}

	public boolean isIterationEnabled() {
		return m_bIteration;
	}

	public void setIterationEnabled(boolean b) {
		m_bIteration = b;
	}

	public int getIterationMax() {
		return m_nMaxIterations;
	}

	public void setIterationMax(int n) {
		m_nMaxIterations = n;
	}

	public double getIterationMaxChange() {
		return m_nMaxChange;
	}

	public void setIterationMaxChange(double d) {
		m_nMaxChange = d;
	}

	public boolean isPrecisionAsDisplayed() {
		return m_bPrecisionAsDisplayed;
	}

	public void setPrecisionAsDisplayed(boolean b) {
		m_bPrecisionAsDisplayed = b;
	}

	/** Calculates the formulas of the book and of the books calculating with it. */
	public void recalc() {
		getCalcEngine().recalc(this);
	}

	/** Calculates the formulas of the book when they need it and it recalculates automatically. */
	public void checkRecalc() {
		checkRecalc(false);
	}

	/** With bForce the pending calculation runs even when the book does not recalculate automatically. */
	public void checkRecalc(boolean bForce) {
		if ((autoCalc || bForce) && m_relatedBooks.isRecalcNeeded())
			getCalcEngine().recalc(this, false);
	}

	/** The number format with this index. */
	public ValueFormat getValueFormat(int i) {
		return valueFormats().get(i);
	}

	/**
	 * The format a file gives a cell whose format is own: own, with the built-in number format
	 * index i its entry gave (12%, 1,234.5, a date) in it. cache keeps one copy of each.
	 */
	FormatImpl entryFormat(FormatImpl own, int i, Map<List<Object>, FormatImpl> cache) {
		if (i <= 0)
			return own;
		List<Object> key = Arrays.asList(own, i);
		FormatImpl f = cache.get(key);
		if (f == null) {
			f = own != null ? own.copyFormat() : new FormatImpl();
			f.set(FormatImpl.eValueFormat, getValueFormat(i));
			cache.put(key, f);
		}
		return f;
	}

	public int getValueFormatCount() {
		return valueFormats().size();
	}

	// the number formats (m_valFormats): copies of the locale's built-in ones, then the book's own
	private ArrayList<ValueFormat> valueFormats() {
		if (m_valFormats.getSize() == 0)
			for (ValueFormat f : getGroup().getExtendedLocaleInfo().m_valueFormats) {
				ValueFormat vf = new ValueFormat(f.getFormat(), f.getType());
				vf.setHidden(f.isHidden());
				m_valFormats.add(vf);
			}
		return m_valFormats.list();
	}

	private final CellFont m_defaultFont = new CellFont();
	private final ArrayList<CellFont> m_fontList = new ArrayList<>();

	/** Makes this book a copy of src, with its sheets, names and settings: src as an Excel 97 file read in. */
	public void copyAll(Workbook src) throws CellException {
		try {
			readFromBlob(src.writeToBlob(src.getSheet(0), new WriteOptions((short) 11)));
		} catch (IOException e) {
			throw new CellException(e);
		}
	}

	/** Gives this book's windows the view state of window: its active and first shown sheet, each sheet's view. */
	public void propagateViewInfo(BookWindow window) {
		for (BookWindow w : m_windows)
			if (w != window) {
				w.copyViewState(window, null);
				for (Sheet sheet : m_sheets)
					if (sheet.getViewInfo(w) != null && sheet.getViewInfo(window) != null)
						sheet.getViewInfo(w).copyViewState(sheet.getViewInfo(window));
			}
	}

	// ---- defined names

	public int getDefinedNameCount() {
		return definedNames.getSize();
	}

	public DefinedName getDefinedName(int i) {
		return definedNames.getDefinedName(i);
	}

	/** The name of the book (not of one sheet) with this text, else any name with it, or null. */
	public DefinedName findDefinedName(String name) {
		DefinedName found = findDefinedName(name, null);
		for (int i = 0; found == null && i < definedNames.getSize(); i++)
			if (collation.equalsIgnoreCase(definedNames.getDefinedName(i).getName(), name))
				found = definedNames.getDefinedName(i);
		return found;
	}

	/** The name with this text that belongs to sheet (to the book when sheet is null), or null. */
	public DefinedName findDefinedName(String name, Sheet sheet) {
		for (int i = 0; i < definedNames.getSize(); i++)
			if (definedNames.getDefinedName(i).matchesNameOnSheet(name, sheet))
				return definedNames.getDefinedName(i);
		return null;
	}

	/** The name as seen from sheet: the sheet's own name first, else the book's. */
	public DefinedName findBestDefinedName(String name, Sheet sheet) {
		DefinedName dn = sheet != null ? findDefinedName(name, sheet) : null;
		return dn != null ? dn : findDefinedName(name, null);
	}

	/** Sets a name of the book to a formula (in the invariant form), read for the cell row, col of sheet. */
	public void setDefinedName(String name, String formula, Sheet sheet, int row, int col) throws CellException {
		setDefinedName(null, sheet, row, col, name, formula, collation.getBasicLocaleInfo(LocaleInfo.eInvariant));
	}

	/**
	 * Sets the name that belongs to scope (the book when null) to a formula, read for the cell
	 * row, col of sheet; a new name must be valid (error 31).
	 */
	public void setDefinedName(Sheet scope, Sheet sheet, int row, int col, String name, String formula,
			LocaleInfo locale) throws CellException {
		Formula f = getCalcEngine().parse(formula, sheet, row, col, locale);
		f.bindSheet(sheet);
		DefinedName dn = findDefinedName(name, scope);
		if (dn == null) {
			dn = new DefinedName(this);
			dn.setName(name);
			dn.m_sheet = scope;
			definedNames.add(dn);
		}
		dn.setFormula(f);
		modified(true);
	}

	/** Deletes the book's name with this text; an unknown name gives error 6. */
	public void deleteDefinedName(String name) throws CellException {
		DefinedName dn = findDefinedName(name);
		if (dn == null)
			throw new CellException((short) 6);
		definedNames.remove(dn);
		modified(true);
	}

	/** The formula of a name as text (invariant form), as seen from the cell row, col; error 6 if unknown. */
	public String getDefinedName(String name, int row, int col) throws CellException {
		DefinedName dn = findDefinedName(name);
		if (dn == null)
			throw new CellException((short) 6);
		return dn.getFormula(this, row, col, collation.getBasicLocaleInfo(LocaleInfo.eInvariant));
	}

	// ---- what a file reader fills

	/** Compatibility flags and the platforms the file was saved on, as the file gives them. */
	public boolean compatFlag1, compatFlag2, compatFlag3, compatFlag4, compatFlag5;
	public boolean winAny, macAny, riscAny, betaAny;
	/** Whether the book recalculates before it is saved; whether it had a deleted VBA module. */
	public boolean saveRecalc = true, m_bHadVbaModuleDeleted;
	public boolean windowOption;
	public String codeName;
	/** Hidden sheets that keep the data of external links; read before the book's own sheets. */
	public final Sheet.Array cacheSheets = new Sheet.Array();

	/** Empties the tables that a file fills from index 0: fonts, formats, number formats, names. */
	public void prepareReading() {
		m_fontList.clear();
		m_formats.clear();
		m_valFormats.clear();
		definedNames.clear();
	}

	/** The sheet with this index, made (with the sheets before it) when the book does not have it yet. */
	public Sheet initSheet(int index, BiffWorkbookReader reader) {
		while (m_sheets.size() <= index) {
			Sheet sheet = new Sheet(this, m_sheets.size(), "Sheet" + (m_sheets.size() + 1));
			m_sheets.add(sheet);
			for (BookWindow w : m_windows)
				sheet.createViewInfo(w);
		}
		return m_sheets.get(index);
	}

	public void initCacheSheets(int count) {
		cacheSheets.clear();
		for (int i = 0; i < count; i++)
			cacheSheets.add(new Sheet(this, -1, "Cache" + (i + 1)));
	}

	/** The view info, in the book's window, of a cache sheet. */
	public SheetViewInfo getCacheSheetViewInfo(int index) {
		return cacheSheets.get(index).getHeadlessSheetViewInfo();
	}

	/** The font with this index of the file, made when the book does not have it yet. */
	public CellFont makeFont(int index) {
		while (m_fontList.size() <= index)
			m_fontList.add(new CellFont(m_defaultFont));
		return m_fontList.get(index);
	}

	/**
	 * The number format with this index, made when the book does not have it yet (builtIn: a
	 * General format the file may name without defining it).
	 */
	public ValueFormat makeValueFormat(int index, int id, boolean builtIn) {
		while (valueFormats().size() <= index) {
			ValueFormat vf = new ValueFormat("General", 0);
			vf.setHidden(builtIn);
			valueFormats().add(vf);
		}
		return valueFormats().get(index);
	}

	/** The rule of the old per-format validation with this index; the book keeps none, so null. */
	public Object makeValidationRule(int index) {
		return index < m_validationRules.getSize() ? m_validationRules.get(index) : null;
	}

	/** The defined name with this index of the file, made when the book does not have it yet. */
	public DefinedName makeDefinedName(int index) {
		while (definedNames.getSize() <= index)
			definedNames.add(new DefinedName(this));
		return definedNames.getDefinedName(index);
	}

	public int getFormatCount() {
		return m_formats.getSize();
	}

	public FormatImpl getFormat(int index) {
		return m_formats.getFormatAt(index);
	}

	/** The cell format with this index, the default one (null) when the file has none with it. */
	public FormatImpl safeGetFormat(int index) {
		return index >= 0 && index < m_formats.getSize() ? m_formats.getFormatAt(index) : getDefaultFormat();
	}

	/** The format of cells that have none of their own: null. */
	public FormatImpl getDefaultFormat() {
		return null;
	}

	/** Ends a read: the formats take what the file gave, and the sheets' entries become cells. */
	public void shrink() {
		for (int i = 0; i < m_formats.getSize(); i++)
			m_formats.getFormatAt(i).applyRead(getPalette());
		for (Sheet sheet : m_sheets)
			sheet.shrink();
	}

	/**
	 * A book read from a file is set up: its windows and listeners learn of it. A book that
	 * calculates automatically is calculated, a formula that uses a function the engine does not
	 * compute keeping the value the file gives until recalc.
	 */
	public void onNewBook() throws CellException {
		sheetsChanged();
		initBook();
		m_bModified = false;
		if (autoCalc)
			getCalcEngine().recalc(this, true);
	}

	// ---- what comes with later areas

	public FileOptions getReadResults() {
		return m_lastReadInfo;
	}

	public short read(String file) throws IOException, CellException {
		return read(file, null).fileType;
	}

	public short read(InputStream in) throws IOException, CellException {
		return read(in.readAllBytes(), null).fileType;
	}

	public short readFromBlob(byte[] blob) throws IOException, CellException {
		return read(blob, null).fileType;
	}

	// where the book was read from: the file's locator, and the file it is saved to (null for a stream)
	private ResourceLocator m_template;
	private String m_workingFile;
	private String m_readingFile;

	public void setExcelTemplate(ResourceLocator locator) {
		m_template = locator;
	}

	public void setWorkingFile(String file) {
		m_workingFile = file;
	}

	public String getWorkingFile() {
		return m_workingFile;
	}

	/**
	 * Finishes reading a file into the book: the active sheet is one the book has, the other
	 * windows take the view of the book's own, the formats take what the file gave and the
	 * windows and listeners learn of the new book.
	 */
	public void finishLoad() throws CellException {
		if (window.getActiveSheetIndex() >= getSheetCount())
			window.setActiveSheet(0, null);
		propagateViewInfo(window);
		shrink();
		onNewBook();
	}

	/** Before a write the values of the formulas are brought up to date. */
	public void prepareForWrite() throws CellException {
		checkRecalc();
	}

	/** Drops the cell formats that no cell, row or column uses; the table then holds each format in use once. */
	public void compact() {
		Set<FormatImpl> used = Collections.newSetFromMap(new IdentityHashMap<>());
		ArrayList<FormatImpl> list = new ArrayList<>();
		for (Sheet sheet : m_sheets) {
			for (RowColInfo info = sheet.m_colInfo.getFirst(); info != null; info = info.next)
				if (info.format != null && used.add(info.format))
					list.add(info.format);
			for (RowColInfo info = sheet.m_rowInfo.getFirst(); info != null; info = info.next)
				if (info.format != null && used.add(info.format))
					list.add(info.format);
			for (int r = 0; r <= sheet.getRow2(); r++) {
				RowImpl row = sheet.getRow(r);
				for (int c = 0; row != null && c < row.m_cells.length; c++) {
					FormatImpl f = row.m_cells[c] != null ? row.m_cells[c].m_format : null;
					if (f != null && used.add(f))
						list.add(f);
				}
			}
		}
		m_formats.clear();
		for (FormatImpl f : list)
			m_formats.add(f);
	}

	public boolean hasDrawingGroup() {
		return m_drawingGroup != null;
	}

	/** Where the undoable edits of a chart go. */
	public UndoClient getUndoClient(PlotGroup group) {
		throw new UnsupportedOperationException("not joined yet");
	}

	/** The drawing group of the book, made on first use. */
	public DocumentContext getDrawingGroupImpl() {
		if (m_drawingGroup == null)
			m_drawingGroup = new DocumentContext(this);
		return m_drawingGroup;
	}

	private DocumentContext m_drawingGroup;

	/** The drawing group of the header and footer pictures, made on first use. */
	public DocumentContext getHFGroupImpl() {
		if (m_hfGroup == null)
			m_hfGroup = new DocumentContext(this);
		return m_hfGroup;
	}

	private DocumentContext m_hfGroup;

	/** Whether the book has its pivot group (getPivotGroupImpl makes it, keeping it in m_pivotGroup). */
	public boolean hasPivotGroup() {
		return m_pivotGroup != null;
	}

	Validator m_pivotGroup;

	/** Moves the sheets selected in the view (in their order) before the sheet at index to (the end when it is the count). */
	public void moveSheet(int to, Color2 view) throws ChartElement {
		if (to < 0 || to > m_sheets.size())
			throw new ChartElement();
		ArrayList<Sheet> moving = selectedSheets(view);
		int at = to;
		for (Sheet s : moving)
			if (s.m_sheetIndex < to)
				at--;
		m_sheets.removeAll(moving);
		m_sheets.addAll(at, moving);
		sheetsChanged();
		refreshWindows();
	}

	/** Puts copies of the sheets selected in the view before the sheet at index to; a copy is named "Name (2)". */
	public void copySheet(int to, Color2 view) throws ChartElement {
		if (to < 0 || to > m_sheets.size())
			throw new ChartElement();
		ArrayList<Sheet> copies = new ArrayList<Sheet>();
		for (Sheet src : selectedSheets(view)) {
			int n = 2;
			while (findSheet(src.getName() + " (" + n + ")") != null)
				n++;
			Sheet copy = new Sheet(this, -1, src.getName() + " (" + n + ")");
			src.copyContentsTo(copy);
			copies.add(copy);
		}
		m_sheets.addAll(to, copies);
		sheetsChanged();
		for (BookWindow w : m_windows)
			for (Sheet copy : copies)
				copy.createViewInfo(w);
		refreshWindows();
	}

	// the sheets selected in the view, else its active sheet
	private ArrayList<Sheet> selectedSheets(Color2 view) {
		ArrayList<Sheet> out = new ArrayList<Sheet>();
		for (Sheet s : m_sheets)
			try {
				if (view.getSheetView(s).getSheetViewInfo().isSelected())
					out.add(s);
			} catch (ReferenceException e) {
				// a sheet the view does not show
			}
		if (out.isEmpty())
			out.add(view.getActiveSheet());
		return out;
	}

	/** Sets the font of cells that have none of their own (height in twips). */
	public void setDefaultFont(String name, int height, int charSet) {
		m_defaultFont.m_name = name;
		m_defaultFont.m_nHeight = height;
		m_defaultFont.m_iCharSet = charSet;
		modified(false);
		updateViews();
	}

	public String getPrintArea(Sheet sheet, LocaleInfo locale) {
		return sheet.getPrintInfo().getPrintArea();
	}

	/** Sets the print area: areas such as "$A$1:$C$9" joined by commas, or "" for none. */
	public void setPrintArea(Sheet sheet, String area, LocaleInfo locale) throws CellException {
		checkAreas(area);
		sheet.getPrintInfo().setPrintArea(area);
	}

	public String getPrintTitles(Sheet sheet, LocaleInfo locale) {
		return sheet.getPrintInfo().getPrintTitles();
	}

	public void setPrintTitles(Sheet sheet, String titles, LocaleInfo locale) throws CellException {
		checkAreas(titles);
		sheet.getPrintInfo().setPrintTitles(titles);
	}

	private static void checkAreas(String areas) throws CellException {
		if (!areas.isEmpty())
			for (String area : areas.split(","))
				if (SheetPages.parseArea(area) == null)
					throw new ReferenceException(ChartElement.eGeneric);
	}

	// ---- tables and parts that later areas fill

	public final FormatTable m_cellStyles = new FormatTable(), m_formats = new FormatTable(), m_fonts = new FormatTable(),
			m_valFormats = new FormatTable(), m_validationRules = new FormatTable();
	private final AutoFillList m_autoFiller = new AutoFillList();

	public AutoFillList getAutoFiller() {
		return m_autoFiller;
	}

	/**
	 * Lets a scratch book go: its pivot ranges die (their cells stay) and leave the group, and
	 * the book drops its pivot group.
	 */
	public void quitGroup() {
		for (Sheet sheet : m_sheets)
			while (sheet.getPivotRangeCount() > 0)
				sheet.getPivotRangeImpl(sheet.getPivotRangeCount() - 1).die(false);
		m_pivotGroup = null;
	}

	/** The pivot group of the book (the registry of its pivot caches), made on first use. */
	public PivotBook getPivotGroupImpl() {
		if (m_pivotGroup == null)
			m_pivotGroup = new PivotBook(this);
		return (PivotBook) m_pivotGroup;
	}

	public CellFont getDefaultFont() {
		return m_defaultFont;
	}

	public ModelBounds getCellFormat(int sheet1, int row1, int col1, int sheet2, int row2, int col2) throws CellException {
		ModelBounds bounds = new ModelBounds(this);
		bounds.getCellFormats(this, sheet1, row1, col1, sheet2, row2, col2);
		return bounds;
	}

	public void write(Sheet sheet, String file, WriteOptions options) throws IOException, CellException {
		byte[] data = writeToBlob(sheet, options);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
		m_workingFile = file;
	}

	public void write(Sheet sheet, OutputStream out, WriteOptions options) throws IOException, CellException {
		out.write(writeToBlob(sheet, options));
	}

	/**
	 * The book as a file of the options' type: 11 the Excel 97 workbook; 3, 6, 15 and 16 the used
	 * range of sheet as tabbed text (6 and 16 the values only, 15 and 16 Unicode).
	 */
	public byte[] writeToBlob(Sheet sheet, WriteOptions options) throws IOException, CellException {
		short type = options.m_fileType;
		FileFormat format = FileFormat.findByCode(type);
		if (format == null)
			throw new ChartElement();
		if (format.isText()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			StorageOutputStream stream = new StorageOutputStream(out);
			int codePage = format.isUnicode() && options.m_codePage != 1201 ? 1200 : options.m_codePage;
			int lastRow = sheet.getLastRow(), lastCol = -1;
			for (int r = 0; r <= lastRow; r++)
				if (sheet.getRow(r) != null)
					lastCol = Math.max(lastCol, sheet.getRow(r).getLastCol());
			if (lastCol >= 0)
				sheet.writeTabbedText(0, 0, lastRow, lastCol, format.isValuesOnly(), stream, null, (short) codePage);
			stream.release();
			return out.toByteArray();
		}
		if (!format.isExcelSpreadsheet())
			throw new ChartElement();
		ByteStorage target = new ByteStorage(new byte[0]);
		try {
			SheetWriterBase writer = SheetWriterBase.create(this,
					new SaveConfig(type, target, options.m_password), new SaveContext(getCalcEngine().getWriter(this, (short) 8, false)));
			writer.write();
			writer.close();
		} catch (CellException | IOException | RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new CellException(e);
		}
		return target.toByteArray();
	}

	/** Writes the file to the URL: a file: URL as a file, others through the URL's connection. */
	public void writeURL(Sheet sheet, URL url, WriteOptions options) throws IOException, CellException {
		byte[] data = writeToBlob(sheet, options);
		if ("file".equals(url.getProtocol())) {
			try {
				Files.write(Paths.get(url.toURI()), data);
			} catch (URISyntaxException e) {
				throw new IOException(e.getMessage());
			}
			return;
		}
		URLConnection connection = url.openConnection();
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(data);
		}
		connection.getInputStream().close();
	}

	public FileOptions read(InputStream in, ResourceLocator locator, ReadOptions options)
			throws IOException, CellException {
		return read(in.readAllBytes(), options);
	}

	public FileOptions read(String file, ReadOptions options) throws IOException, CellException {
		m_readingFile = file;
		try {
			FileOptions info = read(Files.readAllBytes(Paths.get(file)), options);
			m_workingFile = file;
			return info;
		} finally {
			m_readingFile = null;
		}
	}

	/** The file being read, whose folder holds the pictures it links; null outside read(String, ReadOptions). */
	public String getReadingFile() {
		return m_readingFile;
	}

	// ---- used by charts

	public ValueFormat getDefaultValueFormat() {
		return getValueFormat(0);
	}

	/** The book's shared value format equal to vf, added when new. */
	public ValueFormat newValueFormat(ValueFormat vf) {
		for (ValueFormat f : valueFormats())
			if (f.getFormat().equals(vf.getFormat()))
				return f;
		valueFormats().add(vf);
		return vf;
	}

	/** The book's shared font equal to font, added when new. */
	public CellFont newFont(CellFont font) {
		int i = m_fontList.indexOf(font);
		if (i >= 0)
			return m_fontList.get(i);
		font = new CellFont(font);
		m_fontList.add(font);
		return font;
	}

	public String[] getValueFormats(int format, FormatSettings settings) {
		throw new UnsupportedOperationException("not joined yet");
	}

	/** Tells the book's listeners (the views that show it) to show it again: a drawing or a sheet's name changed. */
	public void updateViews() {
		if (m_bInited)
			for (BookListener l : new ArrayList<BookListener>(m_listeners))
				try {
					l.bookUpdate(true);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
	}

	/** Tells the book's listeners that part of a sheet changed. */
	public void notifyModified(int action, int flags, int sheet1, int row, int col, int sheet2, int row2, int col2) {
		m_bModified = true;
		if (m_bInited)
			for (BookListener l : new ArrayList<BookListener>(m_listeners))
				l.modified(row, col, row2, col2, row, col, action, flags);
	}

	/**
	 * Reads an Excel 97 book (a compound file with a Workbook stream) into this book, in place of
	 * what it held; an encrypted one opens with the default password. Other data is refused.
	 */
	public FileOptions read(byte[] data, ReadOptions options) throws IOException, CellException {
		StorageInputStream in = new StorageInputStream(data);
		if (!CompoundFile.CheckSignature(in))
			throw new IOException("not a recognized format");
		Storage root = CompoundFile.openStorage(in, 16);
		if (!Arrays.asList(root.getElementNames()).contains("Workbook"))
			throw new IOException("not a recognized format");
		BookOptions open = new BookOptions(options == null ? null : options.m_password);
		checkPassword(root, open);
		getLock();
		try {
			reset();
			m_lastReadInfo = new FileOptions(this);
			BiffWorkbookReader reader = new BiffWorkbookReader(this, open, null, true, new ReaderCallback() {
				public boolean isEnabled() {
					return false;
				}
			}, root, null);
			reader.stream = root.openStream("Workbook", 16);
			m_lastReadInfo.fileType = reader.readWorkbook().getCode();
			return m_lastReadInfo;
		} catch (CellException | IOException | RuntimeException e) {
			abandonRead();
			throw e;
		} catch (Exception e) {
			abandonRead();
			throw new CellException(e);
		} finally {
			releaseLock();
		}
	}

	// an encrypted book's FILEPASS (after its first BOF) is tried before this book is emptied
	private void checkPassword(Storage root, BookOptions open) throws IOException, CellException {
		BiffWorkbookReader reader = new BiffWorkbookReader(this, open, null, true, new ReaderCallback() {
			public boolean isEnabled() {
				return false;
			}
		}, root, null);
		reader.stream = root.openStream("Workbook", 16);
		reader.readRecord();
		reader.readRecord();
		if (reader.recordType != 47 || reader.getWord(0) != 1)
			return;
		int at = (int) reader.stream.getPosition() - reader.bytesLeft();
		try {
			if (reader.getWord(4) == 2)
				new Excel97Encryption(at, reader.m_buf, 0, reader.bytesLeft(), open.getOpenPassword());
			else
				new EncryptionBase(getGroup(), at, reader.m_buf, 0, reader.bytesLeft(), open);
		} catch (CellException e) {
			throw e;
		} catch (Exception e) {
			throw new CellException(e);
		}
	}

	// a read that failed half way leaves an empty book with one sheet, as a new book has
	private void abandonRead() throws CellException {
		reset();
		initBook();
	}

	// The rules of the per-format validation (the XF records name them by index; none are read or made here).
	public int getValidationRuleCount() {
		return m_validationRules.getSize();
	}

	public FormulaContainer getValidationRule(int index) {
		return (FormulaContainer) m_validationRules.get(index);
	}
}
