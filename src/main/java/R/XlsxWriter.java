/*
 * Writes a workbook model out as the parts of a SpreadsheetML package. Construct first enters the
 * default font, fills, border and cell format, then writes every entry of the book's format table.
 * After that it writes each sheet part, and only then workbook.xml, styles.xml and
 * sharedStrings.xml. While the sheets are written, their cells, rows and columns add fonts, fills,
 * borders, number formats, xfs and shared strings to insertion-ordered maps keyed by their own XML
 * or text, so equal entries share one id. That is why the style and string parts must come after
 * all sheets. Counters give drawing, chart, media and comments parts numbers that are unique
 * across the book.
 */
package R;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.graphics.BoundsTarget;
import app.graphics.Brush;
import app.graphics.CellFont;
import app.graphics.ColorRef;
import app.graphics.FillFormat;
import app.graphics.LineFormat;
import app.graphics.PatternBrush;
import app.props.AutoShape;
import app.props.Picture;
import app.props.MsoColors;
import drawing.DrawingFormatUtil;
import ooxml.OpcPackage;
import text.collation.CellValue;
import text.collation.LocaleInfo;
import text.collation.TextBuffer;
import text.collation.ValueFormat;

import com.mirafen.CellException;

import filter.AutoFilter;

import style.CellAreaList;

/**
 * Writes the workbook behind a model as the parts of an .xlsx package: [Content_Types].xml and
 * the relationships (through the package), xl/workbook.xml, xl/styles.xml, xl/sharedStrings.xml
 * and one xl/worksheets/sheetN.xml a sheet. The cell formats are written in the order of the
 * book's format table (after the default format 0), fonts, fills, borders and number formats once
 * each.
 */
public class XlsxWriter extends XlsxDirector {
	static final String MAIN_NS = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";
	/**
	 * Prefix of the content types written here; the part kind such as worksheet+xml or styles+xml
	 * is appended to it.
	 */
	static final String CT = "application/vnd.openxmlformats-officedocument.spreadsheetml.";
	/**
	 * XML declaration that starts every part string built in this class.
	 */
	static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n";

	private final Workbook m_book;
	private final LocaleInfo m_invariant;
	/**
	 * Shared strings mapped to their position in sharedStrings.xml; the LinkedHashMap keeps the
	 * output order equal to the ids handed out by index().
	 */
	private final LinkedHashMap<String, Integer> m_strings = new LinkedHashMap<>();
	/**
	 * Number of shared-string cells written, repeats included, used for the sst count attribute,
	 * while m_strings.size() gives the unique count.
	 */
	private int m_stringCount;
	/**
	 * Style pieces keyed by their XML, each value being its position in its list in styles.xml, so
	 * a piece used twice is written once; m_numFmts values are offsets that get 164 added.
	 */
	private final LinkedHashMap<String, Integer> m_fonts = new LinkedHashMap<>(), m_fills = new LinkedHashMap<>(),
			m_borders = new LinkedHashMap<>(), m_numFmts = new LinkedHashMap<>();
	/**
	 * Distinct cellXfs entries by XML; entry 0 is the default xf that Construct enters before
	 * anything else.
	 */
	private final LinkedHashMap<String, Integer> m_xfs = new LinkedHashMap<>();
	/**
	 * Keyed by object identity, so one FormatImpl is built into XML only once; two separate but
	 * equal objects still meet in m_xfs and get the same index.
	 */
	private final IdentityHashMap<FormatImpl, Integer> m_xfIndex = new IdentityHashMap<>();
	// the formats made by format(sheet, row, col, cell), by the cell's format and its entry's number format
	private final HashMap<List<Object>, FormatImpl> m_entryFormats = new HashMap<>();
	// the written format of each entry of the book's format table, by the index it is written under
	private int[] m_tableXf;
	/**
	 * Running part numbers; they are pre-incremented, so the first drawing, chart, image and
	 * comments part of the book is each numbered 1.
	 */
	private int m_drawings, m_charts, m_images, m_comments;

	public XlsxWriter(OpcPackage pkg, Workbook2 model) {
		super(pkg, model);
		m_book = model.bookImpl();
		// Locale info used when defined-name formulas are turned into text.
		m_invariant = m_book.getGroup().getBasicLocaleInfo(LocaleInfo.eInvariant);
	}

	static String esc(String s) {
		return XmlUtil.encodeXML(s);
	}

	/** A column number as letters (0 is A). */
	static String colName(int col) {
		// Bijective base 26: the column is made 1-based, then each step takes (col-1)%26 as the
		// next letter from the right and divides. For column 27: 28 gives 'B', then 1 gives 'A',
		// so AB.
		String s = "";
		for (col++; col > 0; col = (col - 1) / 26)
			s = (char) ('A' + (col - 1) % 26) + s;
		return s;
	}

	/**
	 * Turns a 0-based row and column into A1 form, e.g. (0, 27) gives AB1.
	 */
	static String ref(int row, int col) {
		return colName(col) + (row + 1);
	}

	static String area(int r1, int c1, int r2, int c2) {
		// A one-cell area is written as a single reference, so (1,1,1,1) gives B2 and not B2:B2.
		return r1 == r2 && c1 == c2 ? ref(r1, c1) : ref(r1, c1) + ":" + ref(r2, c2);
	}

	static String number(double v) {
		// Whole values below 1e15 in magnitude lose their decimal part (3.0 gives 3); fractions
		// and larger values use Double.toString, e.g. 0.5 stays 0.5 and 1e20 gives 1.0E20.
		return v == Math.rint(v) && Math.abs(v) < 1e15 ? Long.toString((long) v) : Double.toString(v);
	}

	private static String quoteSheet(String name) {
		// The name is always quoted and any apostrophe doubled, so Q'1 becomes 'Q''1'.
		return "'" + name.replace("'", "''") + "'";
	}

	public void Construct() throws CellException {
		String wbPart = "/xl/workbook.xml";
		m_pkg.addRelationship("/", OpcPackage.REL_OFFICE_DOCUMENT, wbPart);
		// The defaults go in first so they take id 0, and fill ids 0 and 1, which the default xf
		// below refers to; font(null) is built from the book's default font only.
		m_fonts.put(font(null), 0);
		m_fills.put("<fill><patternFill patternType=\"none\"/></fill>", 0);
		m_fills.put("<fill><patternFill patternType=\"gray125\"/></fill>", 1);
		m_borders.put("<border><left/><right/><top/><bottom/><diagonal/></border>", 0);
		m_xfs.put("<xf numFmtId=\"0\" fontId=\"0\" fillId=\"0\" borderId=\"0\" xfId=\"0\"/>", 0);
		// Every format-table entry is written now, in table order, so its xf index is fixed before
		// any sheet looks it up through cellXf.
		m_tableXf = new int[m_book.m_formats.getSize()];
		for (int i = 0; i < m_tableXf.length; i++)
			m_tableXf[i] = xfIndex(m_book.m_formats.getFormatAt(i));

		// A negative active sheet index is written as tab 0.
		StringBuilder wb = new StringBuilder(HEAD).append("<workbook xmlns=\"").append(MAIN_NS)
				.append("\" xmlns:r=\"").append(XlsxReader.R_NS).append("\"><bookViews><workbookView activeTab=\"")
				.append(Math.max(0, m_model.bookWindow().getActiveSheetIndex())).append("\"/></bookViews><sheets>");
		// Print areas and titles are collected while the sheets are written; the book's own
		// defined names are appended after them.
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < m_book.getSheetCount(); i++) {
			Sheet sheet = m_book.getSheet(i);
			// Sheets are numbered from 1 by their position in the book and placed in a chartsheets
			// or worksheets folder; sheetId uses the same number.
			String kind = sheet.isChartSheet() ? "chartsheet" : "worksheet", part = "/xl/" + kind + "s/sheet" + (i + 1) + ".xml";
			boolean active = i == m_model.bookWindow().getActiveSheetIndex();
			// Building the sheet XML here also fills the string and style tables, which are only
			// written after this loop.
			m_pkg.putPart(part, CT + kind + "+xml", sheet.isChartSheet() ? chartSheetXml(sheet, part, active) : sheetXml(sheet, part, active));
			String id = m_pkg.addRelationship(wbPart, OpcPackage.REL_BASE + kind, part);
			wb.append("<sheet name=\"").append(esc(sheet.getName())).append("\" sheetId=\"").append(i + 1)
					.append('"');
			// Hidden state 2 is written as veryHidden and any other nonzero state as hidden.
			if (sheet.getHiddenState() != 0)
				wb.append(" state=\"").append(sheet.getHiddenState() == 2 ? "veryHidden" : "hidden").append('"');
			wb.append(" r:id=\"").append(id).append("\"/>");
			printName(names, "_xlnm.Print_Area", i, sheet, sheet.getPrintInfo().getPrintArea());
			printName(names, "_xlnm.Print_Titles", i, sheet, sheet.getPrintInfo().getPrintTitles());
		}
		wb.append("</sheets>");
		for (int i = 0; i < m_book.getDefinedNameCount(); i++) {
			DefinedName dn = m_book.getDefinedName(i);
			// Names that have no formula are left out.
			if (dn.getFormula() == null)
				continue;
			names.append("<definedName name=\"").append(esc(dn.getName())).append('"');
			if (dn.getSheetNumber() >= 0)
				names.append(" localSheetId=\"").append(dn.getSheetNumber()).append('"');
			if (dn.isHidden())
				names.append(" hidden=\"1\"");
			// The formula is rendered relative to row 0, column 0, using the invariant locale
			// info.
			names.append('>').append(esc(dn.getFormula(m_book, 0, 0, m_invariant))).append("</definedName>");
		}
		if (names.length() > 0)
			wb.append("<definedNames>").append(names).append("</definedNames>");
		wb.append("<calcPr calcId=\"191029\"");
		// Manual calculation, iteration limits and precision as displayed are only written when
		// the book sets them.
		if (!m_book.isAutoRecalc())
			wb.append(" calcMode=\"manual\"");
		if (m_book.isIterationEnabled())
			wb.append(" iterate=\"1\" iterateCount=\"").append(m_book.getIterationMax())
					.append("\" iterateDelta=\"").append(m_book.getIterationMaxChange()).append('"');
		if (m_book.isPrecisionAsDisplayed())
			wb.append(" fullPrecision=\"0\"");
		wb.append("/></workbook>");
		m_pkg.putPart(wbPart, CT + "sheet.main+xml", wb.toString());

		// styles.xml comes after all sheets because cells, rows and columns add fonts, fills,
		// borders, number formats and xfs while they are written.
		m_pkg.putPart("/xl/styles.xml", CT + "styles+xml", stylesXml());
		m_pkg.addRelationship(wbPart, OpcPackage.REL_STYLES, "/xl/styles.xml");
		// count is every s-type cell written and uniqueCount the number of distinct texts, so
		// cells holding a, b and a give count 3 and uniqueCount 2.
		StringBuilder sst = new StringBuilder(HEAD).append("<sst xmlns=\"").append(MAIN_NS).append("\" count=\"")
				.append(m_stringCount).append("\" uniqueCount=\"").append(m_strings.size()).append("\">");
		for (String s : m_strings.keySet())
			sst.append("<si><t xml:space=\"preserve\">").append(esc(s)).append("</t></si>");
		m_pkg.putPart("/xl/sharedStrings.xml", CT + "sharedStrings+xml", sst.append("</sst>").toString());
		m_pkg.addRelationship(wbPart, OpcPackage.REL_SHARED_STRINGS, "/xl/sharedStrings.xml");
	}

	// a print area or print titles as a name of the sheet: each area gets the sheet's name
	private void printName(StringBuilder names, String name, int index, Sheet sheet, String areas) {
		// A null or empty list writes no name.
		if (areas == null || areas.isEmpty())
			return;
		StringBuilder f = new StringBuilder();
		// Each comma-separated area gets the quoted sheet name, so areas A1:B2,D1 on sheet Data
		// give 'Data'!A1:B2,'Data'!D1.
		for (String a : areas.split(","))
			f.append(f.length() > 0 ? "," : "").append(quoteSheet(sheet.getName())).append('!').append(a.trim());
		// localSheetId ties the name to the sheet's 0-based position in the book.
		names.append("<definedName name=\"").append(name).append("\" localSheetId=\"").append(index).append("\">")
				.append(esc(f.toString())).append("</definedName>");
	}

	// ---- styles

	private static int index(Map<String, Integer> table, String xml) {
		// An XML string already present keeps its id; a new one gets the current size as id, so
		// ids are dense and match the map's iteration order, which is the order they are written
		// in.
		if (!table.containsKey(xml))
			table.put(xml, table.size());
		return table.get(xml);
	}

	private static String rgb(int rgb) {
		// Opaque ARGB: FF for alpha, then the low 24 bits as six hex digits, e.g. 0x123456 gives
		// FF123456.
		return new TextBuffer().append("FF").appendHex(rgb & 0xFFFFFF, 6).toString();
	}

	private String font(FormatImpl f) {
		// With f null, size, name and charset come from the book's default font and the colour is
		// 0; this yields font 0.
		CellFont d = m_book.getDefaultFont();
		StringBuilder sb = new StringBuilder("<font>");
		if (f != null && f.getBool(FormatImpl.eBold))
			sb.append("<b/>");
		if (f != null && f.getBool(FormatImpl.eItalic))
			sb.append("<i/>");
		if (f != null && f.getBool(FormatImpl.eStrikeout))
			sb.append("<strike/>");
		if (f != null && f.getInt(FormatImpl.eUnderline) > 0)
			sb.append(f.getInt(FormatImpl.eUnderline) == 2 ? "<u val=\"double\"/>" : "<u/>");
		Object size = f != null ? f.get(FormatImpl.eFontSize) : null;
		// Sizes are held in twentieths of a point, so 220 is written as 11.
		sb.append("<sz val=\"").append(number(((Number) (size != null ? size : d.m_nHeight)).intValue() / 20.0))
				.append("\"/>");
		sb.append("<color rgb=\"").append(rgb(f != null ? f.getInt(FormatImpl.eFontColor) : 0)).append("\"/>");
		Object name = f != null ? f.get(FormatImpl.eFontName) : null;
		sb.append("<name val=\"").append(esc(name != null ? (String) name : d.m_name)).append("\"/>");
		int charSet = f != null ? f.getInt(FormatImpl.eCharSet) : d.m_iCharSet;
		// A charset of 0 is left out.
		if (charSet != 0)
			sb.append("<charset val=\"").append(charSet).append("\"/>");
		return sb.append("</font>").toString();
	}

	private String fill(FormatImpl f) {
		int pattern = f.getInt(FormatImpl.ePattern);
		// A pattern of 0 or less, or one past the reader's table, gives the empty fill, which
		// index() maps to fill 0.
		if (pattern <= 0 || pattern >= XlsxReader.PATTERNS.length)
			return "<fill><patternFill patternType=\"none\"/></fill>";
		return "<fill><patternFill patternType=\"" + XlsxReader.PATTERNS[pattern] + "\"><fgColor rgb=\""
				+ rgb(f.getInt(FormatImpl.ePatternFG)) + "\"/><bgColor rgb=\"" + rgb(f.getInt(FormatImpl.ePatternBG))
				+ "\"/></patternFill></fill>";
	}

	private static String edge(FormatImpl f, String tag, int style, int color) {
		int s = f.getInt(style);
		// A style of 0 or less, or one past the reader's table, gives an empty edge with no
		// colour.
		if (s <= 0 || s >= XlsxReader.BORDERS.length)
			return "<" + tag + "/>";
		return "<" + tag + " style=\"" + XlsxReader.BORDERS[s] + "\"><color rgb=\"" + rgb(f.getInt(color)) + "\"/></"
				+ tag + ">";
	}

	private String border(FormatImpl f) {
		return "<border>" + edge(f, "left", FormatImpl.eLeft, FormatImpl.eLeftColor)
				+ edge(f, "right", FormatImpl.eRight, FormatImpl.eRightColor)
				+ edge(f, "top", FormatImpl.eTop, FormatImpl.eTopColor)
				+ edge(f, "bottom", FormatImpl.eBottom, FormatImpl.eBottomColor) + "<diagonal/></border>";
	}

	// the id of a number format: a built-in one's own, else 164 and up
	private int numFmt(ValueFormat vf) {
		// No value format means number format 0.
		if (vf == null)
			return 0;
		ValueFormat[] builtIn = m_book.getGroup().getExtendedLocaleInfo().m_valueFormats;
		// A visible built-in format with the same format string keeps its position in the locale's
		// table as its id.
		for (int i = 0; i < builtIn.length; i++)
			if (!builtIn[i].isHidden() && builtIn[i].getFormat().equals(vf.getFormat()))
				return i;
		// Custom formats get 164 plus their order of first use, so the second distinct custom
		// string gets 165; stylesXml writes them under the same ids.
		return 164 + index(m_numFmts, vf.getFormat());
	}

	// the written format of a cell's, row's or column's format: through the book's table, else written now
	private int cellXf(FormatImpl f) {
		// A format whose index in the book's table is covered by m_tableXf reuses the xf written
		// in Construct; anything else, null included, goes through xfIndex, which gives 0 for
		// null.
		int n = f != null ? m_book.m_formats.getNewIndex(f) : -1;
		return n >= 0 && n < m_tableXf.length ? m_tableXf[n] : xfIndex(f);
	}

	/** The format of a cell's style: its own, else its row's or column's, with the built-in number format its entry gave (12%, 1,234.5, a date) in it. */
	private FormatImpl format(Sheet sheet, int row, int col, Cell cell) {
		return m_book.entryFormat(sheet.getFormat(row, col), cell.getValueFormatIndex(), m_entryFormats);
	}

	/** The index of a cell format among the written ones, 0 for none. */
	int xfIndex(FormatImpl f) {
		// No format means the default xf 0.
		if (f == null)
			return 0;
		// A cache hit returns the earlier index without building the XML again.
		Integer i = m_xfIndex.get(f);
		if (i != null)
			return i;
		// Font, fill and border are each looked up in their own table here, so their ids exist in
		// styles.xml even when this xf turns out to equal an earlier one.
		StringBuilder sb = new StringBuilder("<xf numFmtId=\"").append(numFmt(f.getValueFormat()))
				.append("\" fontId=\"").append(index(m_fonts, font(f))).append("\" fillId=\"")
				.append(index(m_fills, fill(f))).append("\" borderId=\"").append(index(m_borders, border(f)))
				.append("\" xfId=\"0\" applyNumberFormat=\"1\" applyFont=\"1\" applyFill=\"1\" applyBorder=\"1\""
						+ " applyAlignment=\"1\" applyProtection=\"1\"><alignment");
		int h = f.getInt(FormatImpl.eHAlign), v = f.getInt(FormatImpl.eVAlign);
		// Horizontal alignment 0 and vertical alignment 2 are left out, as are values outside the
		// reader's tables.
		if (h > 0 && h < XlsxReader.HALIGN.length)
			sb.append(" horizontal=\"").append(XlsxReader.HALIGN[h]).append('"');
		if (v != 2 && v >= 0 && v < XlsxReader.VALIGN.length)
			sb.append(" vertical=\"").append(XlsxReader.VALIGN[v]).append('"');
		if (f.getInt(FormatImpl.eOrientation) != 0)
			sb.append(" textRotation=\"").append(BiffWorkbookWriter.rotation(f.getInt(FormatImpl.eOrientation))).append('"');
		if (f.getBool(FormatImpl.eWrap))
			sb.append(" wrapText=\"1\"");
		if (f.getInt(FormatImpl.eIndent) != 0)
			sb.append(" indent=\"").append(f.getInt(FormatImpl.eIndent)).append('"');
		if (f.getBool(FormatImpl.eShrink))
			sb.append(" shrinkToFit=\"1\"");
		sb.append("/><protection locked=\"").append(f.m_bLocked ? 1 : 0).append("\" hidden=\"")
				.append(f.getBool(FormatImpl.eHidden) ? 1 : 0).append("\"/></xf>");
		// formats with the same properties are written once
		int xf = index(m_xfs, sb.toString());
		// The identity cache is filled after the merge, so equal but separate objects both point
		// to the shared xf.
		m_xfIndex.put(f, xf);
		return xf;
	}

	private String stylesXml() {
		// Children are written in the schema's sequence: numFmts, fonts, fills, borders,
		// cellStyleXfs, cellXfs, cellStyles; numFmts only when a custom format was used.
		StringBuilder sb = new StringBuilder(HEAD).append("<styleSheet xmlns=\"").append(MAIN_NS).append("\">");
		if (!m_numFmts.isEmpty()) {
			sb.append("<numFmts count=\"").append(m_numFmts.size()).append("\">");
			for (Map.Entry<String, Integer> e : m_numFmts.entrySet())
				sb.append("<numFmt numFmtId=\"").append(164 + e.getValue()).append("\" formatCode=\"")
						.append(esc(e.getKey())).append("\"/>");
			sb.append("</numFmts>");
		}
		list(sb, "fonts", m_fonts.keySet());
		list(sb, "fills", m_fills.keySet());
		list(sb, "borders", m_borders.keySet());
		// One style xf and one Normal cell style are written, and every cellXfs entry refers to
		// them through xfId 0.
		sb.append("<cellStyleXfs count=\"1\"><xf numFmtId=\"0\" fontId=\"0\" fillId=\"0\" borderId=\"0\"/></cellStyleXfs>");
		list(sb, "cellXfs", m_xfs.keySet());
		sb.append("<cellStyles count=\"1\"><cellStyle name=\"Normal\" xfId=\"0\" builtinId=\"0\"/></cellStyles>");
		return sb.append("</styleSheet>").toString();
	}

	private static void list(StringBuilder sb, String tag, Collection<String> items) {
		// The count is followed by each XML string in insertion order, which is the order of the
		// ids handed out by index().
		sb.append('<').append(tag).append(" count=\"").append(items.size()).append("\">");
		for (String s : items)
			sb.append(s);
		sb.append("</").append(tag).append('>');
	}

	// ---- worksheets

	// a chart sheet: its view, its page setup and the drawing that holds its chart
	private String chartSheetXml(Sheet sheet, String part, boolean active) {
		StringBuilder sb = new StringBuilder(HEAD).append("<chartsheet xmlns=\"").append(MAIN_NS).append("\" xmlns:r=\"")
				.append(XlsxReader.R_NS).append("\"><sheetViews><sheetView").append(active ? " tabSelected=\"1\"" : "")
				.append(" workbookViewId=\"0\"/></sheetViews>");
		// With chartSheet true, page writes no scale, fit or page order.
		page(sb, sheet.getPrintInfo(), true);
		drawing(sb, sheet, part);
		return sb.append("</chartsheet>").toString();
	}

	private String sheetXml(Sheet sheet, String part, boolean active) {
		PrintInfo p = sheet.getPrintInfo();
		StringBuilder sb = new StringBuilder(HEAD).append("<worksheet xmlns=\"").append(MAIN_NS)
				.append("\" xmlns:r=\"").append(XlsxReader.R_NS).append("\">");
		if (p.isFitToPage())
			sb.append("<sheetPr><pageSetUpPr fitToPage=\"1\"/></sheetPr>");
		// The dimension runs from A1 to the last used cell; last row or column values below 0
		// become 0, which gives A1 for an empty sheet.
		int lastRow = Math.max(0, sheet.getLastRow()), lastCol = Math.max(0, sheet.getLastCol());
		sb.append("<dimension ref=\"").append(area(0, 0, lastRow, lastCol)).append("\"/>");
		// the view the model shows, else the one of the book's own window
		SheetViewInfo info = sheet.getViewInfo(m_model.bookWindow());
		view(sb, info != null ? info : sheet.getHeadlessSheetViewInfo(), active);
		// Row height is in twentieths of a point and column width in 1/256 of a character, so 300
		// gives 15 and 2304 gives 9.
		sb.append("<sheetFormatPr defaultRowHeight=\"").append(number(sheet.getDefaultRowHeight() / 20.0)).append('"');
		if (!sheet.isDefaultRowHeightAutomatic())
			sb.append(" customHeight=\"1\"");
		sb.append(" defaultColWidth=\"").append(number(sheet.getDefaultColWidth() / 256.0)).append("\"/>");
		StringBuilder cols = new StringBuilder();
		// Only column runs with a manual size, hidden state, outline level or format are written,
		// each with a 1-based min and max.
		for (RowColInfo i = sheet.m_colInfo.getFirst(); i != null; i = i.next)
			if (i.manual || i.hidden || i.outlineLevel > 0 || i.format != null) {
				cols.append("<col min=\"").append(i.firstRC + 1).append("\" max=\"").append(i.lastRC + 1)
						.append("\" width=\"").append(number(i.size / 256.0)).append("\" customWidth=\"1\"");
				if (cellXf(i.format) != 0)
					cols.append(" style=\"").append(cellXf(i.format)).append('"');
				if (i.hidden)
					cols.append(" hidden=\"1\"");
				if (i.outlineLevel > 0)
					cols.append(" outlineLevel=\"").append(i.outlineLevel).append('"');
				if (i.collapsed)
					cols.append(" collapsed=\"1\"");
				cols.append("/>");
			}
		if (cols.length() > 0)
			sb.append("<cols>").append(cols).append("</cols>");
		// The calls below write the worksheet children in the schema's order: sheetData,
		// autoFilter, mergeCells, dataValidations, hyperlinks, print settings, drawing; moving one
		// changes the element order.
		sheetData(sb, sheet);
		autoFilter(sb, sheet.getAutoFilter());
		List<int[]> merged = new ArrayList<>();
		// The sheet's explicit merged areas come first; flaggedMerges then appends the areas that
		// only cell formats mark.
		for (CellAreaList.Iterator it = sheet.getMergedCellsIterator(); it.next();) {
			Area a = it.get();
			merged.add(new int[] { a.getRow1(), a.getCol1(), a.getRow2(), a.getCol2() });
		}
		flaggedMerges(sheet, merged);
		if (!merged.isEmpty()) {
			sb.append("<mergeCells count=\"").append(merged.size()).append("\">");
			for (int[] a : merged)
				sb.append("<mergeCell ref=\"").append(area(a[0], a[1], a[2], a[3])).append("\"/>");
			sb.append("</mergeCells>");
		}
		validations(sb, sheet);
		hyperlinks(sb, sheet, part);
		print(sb, p);
		drawing(sb, sheet, part);
		// Comments go into a part of their own, related to this sheet, and add nothing to the
		// sheet XML.
		comments(sheet, part);
		return sb.append("</worksheet>").toString();
	}

	/** The sheet's comments part: each comment's cell, author and text. */
	private void comments(Sheet sheet, String part) {
		List<String> authors = new ArrayList<>();
		StringBuilder list = new StringBuilder();
		// Every comment shape in the drawing is listed; authors keep first-seen order, authorId is
		// the author's position in that list, and a null author is stored as empty.
		for (int i = 0; sheet.hasDrawing() && i < sheet.getDrawingImpl().getShapeCount(); i++)
			if (sheet.getDrawingImpl().getShapeImpl(i) instanceof AutoShape && ((AutoShape) sheet.getDrawingImpl().getShapeImpl(i)).isComment()) {
				AutoShape c = (AutoShape) sheet.getDrawingImpl().getShapeImpl(i);
				String author = c.getAuthor() == null ? "" : c.getAuthor();
				if (!authors.contains(author))
					authors.add(author);
				list.append("<comment ref=\"").append(ref(c.getRow(), c.getCol())).append("\" authorId=\"").append(authors.indexOf(author))
						.append("\"><text><t xml:space=\"preserve\">").append(esc(c.m_ct == null || c.m_ct.getText() == null ? "" : c.m_ct.getText()))
						.append("</t></text></comment>");
			}
		// No part or relationship is made when the sheet has no comments.
		if (authors.isEmpty())
			return;
		StringBuilder xml = new StringBuilder(HEAD).append("<comments xmlns=\"").append(MAIN_NS).append("\"><authors>");
		for (String a : authors)
			xml.append("<author>").append(esc(a)).append("</author>");
		String cPart = "/xl/comments" + ++m_comments + ".xml";
		m_pkg.putPart(cPart, CT + "comments+xml", xml.append("</authors><commentList>").append(list).append("</commentList></comments>").toString());
		m_pkg.addRelationship(part, OpcPackage.REL_BASE + "comments", cPart);
	}

	/**
	 * Adds the merged areas that only the formats of their cells mark (cells merged through a
	 * format): each run of marked cells not yet in an area, grown right and then down while all
	 * the cells are marked.
	 */
	static void flaggedMerges(Sheet sheet, List<int[]> merged) {
		// Covered cells are packed into one long, with the row shifted 16 bits above the column,
		// so row 2, column 3 gives 131075.
		Set<Long> done = new HashSet<>();
		// Cells of the explicit areas are marked first, so flagged cells inside them are not
		// merged again; the loops stop at the sheet's last row and at MAX_COL.
		for (int[] a : merged)
			for (int r = a[0]; r <= a[2] && r <= sheet.getRow2(); r++)
				for (int c = a[1]; c <= a[3] && c <= RefParser.MAX_COL; c++)
					done.add((long) r << 16 | c);
		// Rows are scanned top down and each row left to right, so every new area starts at its
		// top-left flagged cell.
		for (int r = 0; r <= sheet.getRow2(); r++)
			for (int c = 0; sheet.getRow(r) != null && c < sheet.getRow(r).m_cells.length; c++) {
				if (!isMerged(sheet, r, c) || done.contains((long) r << 16 | c))
					continue;
				// The area first grows right along row r while the next cell is flagged and not
				// yet covered.
				int c2 = c, r2 = r;
				while (isMerged(sheet, r, c2 + 1) && !done.contains((long) r << 16 | (c2 + 1)))
					c2++;
				// It then grows down one row at a time while every cell from c to c2 in the next
				// row is flagged and free; flagged B2:C3 found at B2 gives c2 as column C, then r2
				// as row 3, so B2:C3.
				for (boolean full = true; full; ) {
					for (int k = c; k <= c2 && full; k++)
						full = isMerged(sheet, r2 + 1, k) && !done.contains((long) (r2 + 1) << 16 | k);
					if (full)
						r2++;
				}
				// The cells are marked even for a lone flagged cell, so they are not visited
				// again.
				for (int i = r; i <= r2; i++)
					for (int k = c; k <= c2; k++)
						done.add((long) i << 16 | k);
				// A single flagged cell makes no merged area.
				if (r2 > r || c2 > c)
					merged.add(new int[] { r, c, r2, c2 });
			}
	}

	private static boolean isMerged(Sheet sheet, int row, int col) {
		RowImpl r = sheet.getRow(row);
		// A missing row, a column past the row's entries or an empty entry counts as not merged,
		// which ends the growth loops.
		EntryMover e = r != null && col < r.m_cells.length ? r.m_cells[col] : null;
		return e != null && e.m_format != null && e.m_format.m_bMergeCells;
	}

	private void view(StringBuilder sb, SheetViewInfo info, boolean active) {
		sb.append("<sheetViews><sheetView workbookViewId=\"0\"");
		if (active)
			sb.append(" tabSelected=\"1\"");
		// Each display flag is written only when it is off or, for formulas, on.
		if (!info.isShowGridLines())
			sb.append(" showGridLines=\"0\"");
		// One attribute covers both headings, so hiding either one writes showRowColHeaders as 0.
		if (!info.isShowRowHeading() || !info.isShowColHeading())
			sb.append(" showRowColHeaders=\"0\"");
		if (!info.isShowZeroValues())
			sb.append(" showZeros=\"0\"");
		if (info.isShowFormulas())
			sb.append(" showFormulas=\"1\"");
		// A scale of 100, or of 0 or less, writes no zoom.
		if (info.getScale() != 100 && info.getScale() > 0)
			sb.append(" zoomScale=\"").append(info.getScale()).append('"');
		String pane = null;
		// With frozen panes the view's topLeftCell is the top-left of the upper pane, and the pane
		// element holds the splits and the top-left of the active pane.
		if (info.isFrozenPanes()) {
			sb.append(" topLeftCell=\"").append(ref(info.getTopRowInUpperPane(), info.getLeftColInLeftPane()))
					.append("\">");
			int x = info.getSplitX(), y = info.getSplitY();
			// Both splits give bottomRight, rows only give bottomLeft, otherwise topRight;
			// freezing just the first row (x 0, y 1) gives bottomLeft.
			pane = x > 0 && y > 0 ? "bottomRight" : y > 0 ? "bottomLeft" : "topRight";
			sb.append("<pane");
			if (x > 0)
				sb.append(" xSplit=\"").append(x).append('"');
			if (y > 0)
				sb.append(" ySplit=\"").append(y).append('"');
			sb.append(" topLeftCell=\"").append(ref(info.getTopRowInActivePane(), info.getLeftColInActivePane()))
					.append("\" activePane=\"").append(pane).append("\" state=\"frozen\"/>");
		} else {
			sb.append(" topLeftCell=\"").append(ref(info.getTopRowInActivePane(), info.getLeftColInActivePane()))
					.append("\">");
		}
		// Selection areas are clamped to MAX_ROW and MAX_COL and joined with spaces; with no areas
		// the active cell alone forms sqref.
		Selection sel = info.getSelection();
		StringBuilder sqref = new StringBuilder();
		for (int i = 0; i < sel.getAreaCount(); i++) {
			RangeRef2 a = sel.getAreaConst(i);
			sqref.append(i > 0 ? " " : "").append(area(a.getRow1(), a.getCol1(),
					Math.min(a.getRow2(), RefParser.MAX_ROW), Math.min(a.getCol2(), RefParser.MAX_COL)));
		}
		sb.append("<selection");
		// The selection names the same pane as the frozen pane element, and no pane when none is
		// frozen.
		if (pane != null)
			sb.append(" pane=\"").append(pane).append('"');
		sb.append(" activeCell=\"").append(ref(sel.getActiveRow(), sel.getActiveCol())).append("\" sqref=\"")
				.append(sqref.length() > 0 ? sqref : ref(sel.getActiveRow(), sel.getActiveCol()))
				.append("\"/></sheetView></sheetViews>");
	}

	private void sheetData(StringBuilder sb, Sheet sheet) {
		// the rows with a height, format or state of their own
		Map<Integer, RowColInfo> rowInfos = new HashMap<>();
		int last = sheet.getRow2();
		// Runs are cut at the last used row unless they start past it, in which case only their
		// first row is kept: with last row 10, a run of 5 to 1000 maps rows 5 to 10, and a run of
		// 20 to 1000 maps only row 20.
		for (RowColInfo i = sheet.m_rowInfo.getFirst(); i != null; i = i.next)
			if (i.manual || i.hidden || i.outlineLevel > 0 || i.format != null)
				for (int r = i.firstRC; r <= Math.min(i.lastRC, Math.max(last, i.firstRC)); r++)
					rowInfos.put(r, i);
		// Rows are written up to the last used row or the highest row with info, whichever is
		// larger.
		int maxRow = last;
		for (int r : rowInfos.keySet())
			maxRow = Math.max(maxRow, r);
		sb.append("<sheetData>");
		for (int r = 0; r <= maxRow; r++) {
			RowImpl row = sheet.getRow(r);
			RowColInfo info = rowInfos.get(r);
			boolean hasCells = false;
			for (int c = 0; row != null && !hasCells && c < row.m_cells.length; c++)
				hasCells = row.m_cells[c] != null;
			// A row with no entries and no info is skipped.
			if (!hasCells && info == null)
				continue;
			sb.append("<row r=\"").append(r + 1).append('"');
			// A height is written only for a manual row that is not auto-sized.
			if (info != null && info.manual && !info.autoSize)
				sb.append(" ht=\"").append(number(info.size / 20.0)).append("\" customHeight=\"1\"");
			if (info != null && cellXf(info.format) != 0)
				sb.append(" s=\"").append(cellXf(info.format)).append("\" customFormat=\"1\"");
			if (info != null && info.hidden)
				sb.append(" hidden=\"1\"");
			if (info != null && info.outlineLevel > 0)
				sb.append(" outlineLevel=\"").append(info.outlineLevel).append('"');
			sb.append('>');
			// Only Cell entries are written, so a row whose entries are all of another kind still
			// gets an empty row element.
			for (int c = 0; row != null && c < row.m_cells.length; c++)
				if (row.m_cells[c] instanceof Cell)
					cell(sb, sheet, r, c, (Cell) row.m_cells[c]);
			sb.append("</row>");
		}
		sb.append("</sheetData>");
	}

	private void cell(StringBuilder sb, Sheet sheet, int row, int col, Cell cell) {
		sb.append("<c r=\"").append(ref(row, col)).append('"');
		// An s attribute is written only when the cell's format is not the default xf 0.
		int s = cellXf(format(sheet, row, col, cell));
		if (s != 0)
			sb.append(" s=\"").append(s).append('"');
		CellValue v = cell.m_value;
		String type = null, value = null;
		switch (v.getType()) {
		case CellValue.eNumber:
			value = number(v.getNumber());
			break;
		case CellValue.eText:
			// Text from a formula is written inline as str; plain text goes into the shared table
			// as s and counts toward m_stringCount.
			if (cell.isFormula()) {
				type = "str";
				value = v.m_text;
			} else {
				type = "s";
				m_stringCount++;
				value = Integer.toString(index(m_strings, v.m_text));
			}
			break;
		case CellValue.eLogical:
			type = "b";
			value = v.getLogical() ? "1" : "0";
			break;
		case CellValue.eError:
			type = "e";
			value = CellValue.errorText((int) v.m_nNumber);
			break;
		// Any other value type writes no t and no v.
		default:
		}
		if (type != null)
			sb.append(" t=\"").append(type).append('"');
		sb.append('>');
		Formula f = cell.getFormula();
		if (f != null) {
			int[] array = f.getArrayRange();
			// The formula is unparsed at this cell's row and column.
			String text = esc(m_book.getCalcEngine().unparse(f, m_book, sheet, row, col, null).toString());
			// For an array formula only the anchor cell gets the f element with t="array" and the
			// range; the other cells of the range write only their value.
			if (array == null)
				sb.append("<f>").append(text).append("</f>");
			else if (array[0] == row && array[1] == col)
				sb.append("<f t=\"array\" ref=\"").append(area(array[0], array[1], array[2], array[3])).append("\">")
						.append(text).append("</f>");
		}
		if (value != null)
			sb.append("<v>").append(esc(value)).append("</v>");
		sb.append("</c>");
	}

	private static void print(StringBuilder sb, PrintInfo p) {
		sb.append("<printOptions");
		if (p.isShowGridLines())
			sb.append(" gridLines=\"1\"");
		// headings is a single flag, set when either row or column headings are printed.
		if (p.isShowRowHeading() || p.isShowColHeading())
			sb.append(" headings=\"1\"");
		if (p.isHCenter())
			sb.append(" horizontalCentered=\"1\"");
		if (p.isVCenter())
			sb.append(" verticalCentered=\"1\"");
		sb.append("/>");
		page(sb, p, false);
		// Row breaks span up to MAX_COL and column breaks up to MAX_ROW.
		breaks(sb, "rowBreaks", p.getRowBreaks(), RefParser.MAX_COL);
		breaks(sb, "colBreaks", p.getColBreaks(), RefParser.MAX_ROW);
	}

	// the margins, the page setup (a chart sheet's has no scale, fit or page order) and the header and footer
	private static void page(StringBuilder sb, PrintInfo p, boolean chartSheet) {
		// Margins are written as PrintInfo holds them.
		sb.append("<pageMargins left=\"").append(p.getLeftMargin()).append("\" right=\"").append(p.getRightMargin())
				.append("\" top=\"").append(p.getTopMargin()).append("\" bottom=\"").append(p.getBottomMargin())
				.append("\" header=\"").append(p.getHeaderMargin()).append("\" footer=\"").append(p.getFooterMargin())
				.append("\"/><pageSetup");
		// The paper size is written only when positive, and the scale only when positive and not
		// on a chart sheet.
		if (p.getPaperSize() > 0)
			sb.append(" paperSize=\"").append(p.getPaperSize()).append('"');
		if (p.getScale() > 0 && !chartSheet)
			sb.append(" scale=\"").append(p.getScale()).append('"');
		if (!p.isAutoPageNumbering())
			sb.append(" firstPageNumber=\"").append(p.getStartPageNumber()).append("\" useFirstPageNumber=\"1\"");
		if (!chartSheet)
			sb.append(" fitToWidth=\"").append(p.getFitWidth()).append("\" fitToHeight=\"").append(p.getFitHeight())
					.append("\" pageOrder=\"").append(p.isLeftToRight() ? "overThenDown" : "downThenOver").append('"');
		sb.append(" orientation=\"").append(p.isLandscape() ? "landscape" : "portrait").append('"');
		if (p.isNoColor())
			sb.append(" blackAndWhite=\"1\"");
		if (p.getCopies() > 1)
			sb.append(" copies=\"").append(p.getCopies()).append('"');
		sb.append("/>");
		String header = p.getHeader(), footer = p.getFooter();
		// headerFooter appears only when the header or the footer is non-empty.
		if ((header != null && !header.isEmpty()) || (footer != null && !footer.isEmpty())) {
			sb.append("<headerFooter>");
			if (header != null && !header.isEmpty())
				sb.append("<oddHeader>").append(esc(header)).append("</oddHeader>");
			if (footer != null && !footer.isEmpty())
				sb.append("<oddFooter>").append(esc(footer)).append("</oddFooter>");
			sb.append("</headerFooter>");
		}
	}

	/**
	 * Indexed by operator code minus 1, so code 1 gives lessThan and code 6 gives
	 * greaterThanOrEqual; code 0 writes no condition.
	 */
	static final String[] OPERATORS = { "lessThan", "equal", "lessThanOrEqual", "greaterThan", "notEqual", "greaterThanOrEqual" };

	// the filter range and each column's condition: a list of values shown, the top n, or comparisons
	private static void autoFilter(StringBuilder sb, AutoFilter f) {
		if (f == null)
			return;
		Area r = f.getRange();
		// The filter range's last row is clamped to MAX_ROW.
		sb.append("<autoFilter ref=\"").append(area(r.getRow1(), r.getCol1(), Math.min(r.getRow2(), RefParser.MAX_ROW), r.getCol2()))
				.append("\">");
		for (int c = 0; c < f.getColumnCount(); c++) {
			AutoFilter.Condition k = f.getCondition(c);
			// Columns with no condition, or with a fill-colour condition (m_nFillColor 0 or more),
			// get no filterColumn.
			if (k == null || k.m_nFillColor >= 0)
				continue;
			sb.append("<filterColumn colId=\"").append(c).append("\">");
			// A list of shown texts takes precedence, then a top-n condition; otherwise up to two
			// custom comparisons are written.
			if (k.m_shownTexts != null) {
				sb.append("<filters>");
				for (String t : k.m_shownTexts)
					sb.append("<filter val=\"").append(esc(t)).append("\"/>");
				sb.append("</filters>");
			} else if (k.m_bTopN)
				sb.append("<top10 top=\"").append(k.m_bTop ? 1 : 0).append("\" percent=\"").append(k.m_bPercent ? 1 : 0)
						.append("\" val=\"").append(k.m_nTopN).append("\"/>");
			else {
				// The and attribute is written unless the two conditions are joined with or.
				sb.append(k.m_bOr ? "<customFilters>" : "<customFilters and=\"1\">");
				for (int i = 0; i < 2; i++)
					if (k.m_operators[i] > 0)
						sb.append("<customFilter operator=\"").append(OPERATORS[k.m_operators[i] - 1]).append("\" val=\"")
								.append(k.m_values[i] instanceof Double ? number((Double) k.m_values[i])
										: esc(String.valueOf(k.m_values[i]).toUpperCase(Locale.ROOT)))
								.append("\"/>");
				sb.append("</customFilters>");
			}
			sb.append("</filterColumn>");
		}
		sb.append("</autoFilter>");
	}

	// the validation rules: type, list dropdown (showDropDown hides it), operator, error title and text, areas and formulas
	private static void validations(StringBuilder sb, Sheet sheet) {
		List<SelectionRequest> rules = sheet.getValidations();
		for (int i = 0; i < rules.size(); i++) {
			SelectionRequest v = rules.get(i);
			// The dataValidations opener is written with the first rule and the closer with the
			// last, so no element appears when there are no rules; allowBlank is always 1 and
			// showDropDown is set when the in-cell dropdown is off.
			sb.append(i == 0 ? "<dataValidations count=\"" + rules.size() + "\">" : "").append("<dataValidation type=\"")
					.append(XlsxReader.DV_TYPES[v.getType() & 7]).append("\" allowBlank=\"1\"")
					.append(v.isInCellDropdown() ? "" : " showDropDown=\"1\"").append(v.isShowError() ? " showErrorMessage=\"1\"" : "")
					.append(v.getOperator() > 0 ? " operator=\"" + XlsxReader.DV_OPERATORS[v.getOperator() & 7] + "\"" : "")
					.append(v.getErrorTitle() == null ? "" : " errorTitle=\"" + esc(v.getErrorTitle()) + "\"")
					.append(v.getErrorText() == null ? "" : " error=\"" + esc(v.getErrorText()) + "\"")
					.append(" sqref=\"");
			// The rule's areas are joined with spaces into sqref.
			for (RangeRef2 a : v.getAreas())
				sb.append(a == v.getAreas()[0] ? "" : " ").append(area(a.getRow1(), a.getCol1(), a.getRow2(), a.getCol2()));
			// A leading equals sign is dropped from both formulas; an empty formula1 is left out,
			// and so is an empty formula2.
			String f = v.getFormula1().startsWith("=") ? v.getFormula1().substring(1) : v.getFormula1();
			String f2 = v.getFormula2().startsWith("=") ? v.getFormula2().substring(1) : v.getFormula2();
			sb.append(f.isEmpty() ? "\">" : "\"><formula1>" + esc(f) + "</formula1>")
					.append(f2.isEmpty() ? "" : "<formula2>" + esc(f2) + "</formula2>").append("</dataValidation>")
					.append(i == rules.size() - 1 ? "</dataValidations>" : "");
		}
	}

	// each hyperlink: its cells, its target as an outside relationship and the place after its #
	private void hyperlinks(StringBuilder sb, Sheet sheet, String part) {
		HyperlinkInfo[] links = sheet.getHyperlinks();
		for (int i = 0; i < links.length; i++) {
			String address = links[i].getLinkString() == null ? "" : links[i].getLinkString(), tip = links[i].getToolTipString();
			// When the type's 8 bit is set and its 1 bit clear, the address is a place in the book
			// and a leading # is added.
			if ((links[i].getType() & 9) == 8 && !address.startsWith("#")) // a place in the book
				address = "#" + address;
			// Text before # becomes an external relationship target and text after it goes to
			// location: file.xlsx#Sheet1!A1 gives target file.xlsx and location Sheet1!A1, while
			// #B2 gives only location B2.
			int hash = address.indexOf('#');
			String target = hash < 0 ? address : address.substring(0, hash);
			sb.append(i == 0 ? "<hyperlinks>" : "").append("<hyperlink ref=\"").append(links[i].getRange()).append('"');
			if (!target.isEmpty())
				sb.append(" r:id=\"").append(m_pkg.addExternalRelationship(part, OpcPackage.REL_BASE + "hyperlink", esc(target))).append('"');
			if (hash >= 0)
				sb.append(" location=\"").append(esc(address.substring(hash + 1))).append('"');
			// A tooltip is written both as the display text and as the tooltip.
			if (tip != null)
				sb.append(" display=\"").append(esc(tip)).append("\" tooltip=\"").append(esc(tip)).append('"');
			sb.append("/>").append(i == links.length - 1 ? "</hyperlinks>" : "");
		}
	}

	/**
	 * The sheet's drawing part with its shapes, text boxes, pictures (each a media part) and
	 * charts (each a chart part), and the sheet's reference to it.
	 */
	private void drawing(StringBuilder sb, Sheet sheet, String part) {
		// No drawing part is written when the sheet has no shapes.
		if (!sheet.hasDrawing() || sheet.getDrawingImpl().getShapeCount() == 0)
			return;
		String dPart = "/xl/drawings/drawing" + ++m_drawings + ".xml";
		StringWriter w = new StringWriter();
		w.write(HEAD + "<xdr:wsDr xmlns:xdr=\"http://schemas.openxmlformats.org/drawingml/2006/spreadsheetDrawing\""
				+ " xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" xmlns:r=\"" + XlsxReader.R_NS
				+ "\" xmlns:c=\"http://schemas.openxmlformats.org/drawingml/2006/chart\">");
		TextBoxWriter tb = new TextBoxWriter();
		for (int i = 0; i < sheet.getDrawingImpl().getShapeCount(); i++) {
			app.props.ShapeBase shape = sheet.getDrawingImpl().getShapeImpl(i);
			String anchor = "twoCellAnchor";
			// Text boxes (type 1, shape 3, with text) are written whole by TextBoxWriter, anchor
			// included, so the loop skips the closing tag written at its end.
			if (shape.m_eType == 1 && shape.m_eShape == 3 && shape.m_ct != null) {
				tb.Serialize(w, shape, this);
				continue;
			}
			String name = "<xdr:cNvPr id=\"" + shape.getShapeId() + "\" name=\"" + esc(shape.getName(null).toString()) + "\"/>";
			if (shape instanceof ChartObject) {
				// Each chart gets its own part, related to the drawing through the graphicFrame
				// below.
				String cPart = "/xl/charts/chart" + ++m_charts + ".xml";
				m_pkg.putPart(cPart, "application/vnd.openxmlformats-officedocument.drawingml.chart+xml",
						((ChartObject) shape).toChartXml());
				if (sheet.isChartSheet()) { // a chart sheet's chart: at the sheet's top left, in its own size (635 EMU a twip)
					BoundsTarget size = ((ChartObject) shape).getTwipsCoordinates();
					// anchor is switched so the closing tag matches; a chart 7200 twips wide gets
					// cx 4572000 EMU.
					w.write("<xdr:" + (anchor = "absoluteAnchor") + "><xdr:pos x=\"0\" y=\"0\"/><xdr:ext cx=\""
							+ size.width * 635L + "\" cy=\"" + size.height * 635L + "\"/>");
				} else {
					w.write("<xdr:twoCellAnchor>");
					tb.writeAnchorBounds(shape, w, this);
				}
				// The frame's transform is written as zeros, so placement comes from the anchor
				// alone.
				w.write("<xdr:graphicFrame macro=\"\"><xdr:nvGraphicFramePr>" + name + "<xdr:cNvGraphicFramePr/>"
						+ "</xdr:nvGraphicFramePr><xdr:xfrm><a:off x=\"0\" y=\"0\"/><a:ext cx=\"0\" cy=\"0\"/></xdr:xfrm>"
						+ "<a:graphic><a:graphicData uri=\"http://schemas.openxmlformats.org/drawingml/2006/chart\"><c:chart r:id=\""
						+ m_pkg.addRelationship(dPart, OpcPackage.REL_BASE + "chart", cPart)
						+ "\"/></a:graphicData></a:graphic></xdr:graphicFrame>");
			} else if (shape instanceof Picture && ((Picture) shape).hasImage()) {
				byte[] img = ((Picture) shape).getImage();
				// The extension and content type are chosen from the image's first byte; anything
				// unmatched is written as EMF.
				String ext = (img[0] & 0xff) == 0x89 ? "png" : (img[0] & 0xff) == 0xff ? "jpeg" : img[0] == 'G' ? "gif" : img[0] == 'B' ? "bmp" : "emf";
				String mPart = "/xl/media/image" + ++m_images + "." + ext;
				m_pkg.putPart(mPart, ext.equals("emf") ? "image/x-emf" : "image/" + ext, img);
				w.write("<xdr:twoCellAnchor editAs=\"oneCell\">");
				tb.writeAnchorBounds(shape, w, this);
				w.write("<xdr:pic><xdr:nvPicPr>" + name + "<xdr:cNvPicPr/></xdr:nvPicPr><xdr:blipFill><a:blip r:embed=\""
						+ m_pkg.addRelationship(dPart, OpcPackage.REL_BASE + "image", mPart)
						+ "\"/><a:stretch><a:fillRect/></a:stretch></xdr:blipFill><xdr:spPr><a:prstGeom prst=\"rect\"><a:avLst/>"
						+ "</a:prstGeom></xdr:spPr></xdr:pic>");
			} else if (shape.m_eType == 1 && (shape.m_eShape >= 0 && shape.m_eShape <= 2 || shape.m_eShape == 19)) {
				w.write("<xdr:twoCellAnchor>");
				tb.writeAnchorBounds(shape, w, this);
				w.write("<xdr:sp macro=\"\" textlink=\"\"><xdr:nvSpPr>" + name + "<xdr:cNvSpPr/></xdr:nvSpPr><xdr:spPr>"
						+ "<a:prstGeom prst=\"" + (shape.m_eShape == 19 ? "arc" : new String[] { "rect", "ellipse", "line" }[shape.m_eShape])
						+ "\"><a:avLst/></a:prstGeom>");
				// its fill (pattern 0 and 1 are the brushes hollow and solid, higher a pattern over its background colour) and
				// its line (width, colour, dash or none)
				FillFormat fill = new FillFormat();
				int pattern = DrawingFormatUtil.getGRObjectPattern(shape);
				// Patterns above 18 are capped at 18, so TextBoxWriter.PATTERNS is indexed 0 to
				// 16; the background colour comes from property 387 through the palette, with
				// 0xFFFFFF as the fallback passed in.
				fill.set(pattern > 1 ? new PatternBrush(TextBoxWriter.PATTERNS[Math.min(18, pattern) - 2]) : new Brush(pattern),
						shape.getFillColor(), MsoColors.getRGB(m_book.getPalette(), shape.getInt((short) 387), 0xFFFFFF));
				tb.writeFill(fill, w);
				LineFormat line = new LineFormat();
				line.setWidthEMUs(shape.getLineWidth());
				line.setColor(new ColorRef(shape.getLineColor(), 0));
				line.setStyle(TextBoxWriter.PEN_STYLES[DrawingFormatUtil.getGRObjectPenStyle(shape)]);
				tb.writeLine(line, w);
				w.write("</xdr:spPr></xdr:sp>");
			} else
				continue;
			// Closes the anchor opened for a chart, picture or plain shape.
			w.write("<xdr:clientData/></xdr:" + anchor + ">");
		}
		m_pkg.putPart(dPart, "application/vnd.openxmlformats-officedocument.drawing+xml", w + "</xdr:wsDr>");
		// The sheet refers to its drawing part through this relationship id.
		sb.append("<drawing r:id=\"").append(m_pkg.addRelationship(part, OpcPackage.REL_BASE + "drawing", dPart)).append("\"/>");
	}

	private static void breaks(StringBuilder sb, String tag, PrintInfo.Breaks breaks, int max) {
		List<Integer> list = new ArrayList<>();
		// Breaks are read from getNextBreak, starting at 0, until it returns 0 or less, and at
		// most 1026 are kept.
		for (int b = breaks.getNextBreak(0); b > 0 && list.size() < 1026; b = breaks.getNextBreak(b))
			list.add(b);
		if (list.isEmpty())
			return;
		sb.append('<').append(tag).append(" count=\"").append(list.size()).append("\" manualBreakCount=\"")
				.append(list.size()).append("\">");
		// Every break is written as manual, so manualBreakCount equals count.
		for (int b : list)
			sb.append("<brk id=\"").append(b).append("\" max=\"").append(max).append("\" man=\"1\"/>");
		sb.append("</").append(tag).append('>');
	}
}
