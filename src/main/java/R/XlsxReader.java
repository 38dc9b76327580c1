/*
 * Reads an .xlsx package into the model's workbook in a fixed order. Construct finds the workbook
 * part through the package's root relationship, then reads the theme, shared strings and styles
 * before any sheet, because cells refer to strings by position in m_strings and to formats by
 * position in m_xfs, and colour elements resolve against m_theme. Sheets are created from the
 * workbook's sheet list, and defined names are read once they all exist so a localSheetId can
 * point at any of them. Each sheet's part then gives its cells, merges, view, print setup,
 * validations and links, followed by its drawing, comments and autofilter. The helpers child,
 * children, attr, bool and integer accept a null element and give an empty result or the default
 * passed in, so absent parts and elements fall through to defaults instead of failing.
 */
package R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.mirafen.CellException;

import app.graphics.CellBorder;
import app.graphics.CellFont;
import app.graphics.ColorPalette;
import app.graphics.ColorRef;
import app.props.AutoShape;
import ooxml.OpcPackage;
import text.collation.CellValue;
import text.collation.LocaleInfo;
import text.collation.ValueFormat;
import xml.XmlHelper;

import filter.AutoFilter;

/**
 * Reads the parts of an .xlsx package into the workbook behind a model: the workbook part (sheets,
 * defined names, calculation settings, active sheet), the shared strings, the styles (fonts, fills,
 * borders, number formats and cell formats, which become the book's cell formats as the .xls
 * reader makes them) and each worksheet (cells, columns, rows, merged cells, view and page setup).
 */
public class XlsxReader extends XlsxDirector {
	/**
	 * A patternType's position in this array is the pattern number a format gets, because fill()
	 * hands the indexOf result straight on, so reordering it changes every fill that is read.
	 */
	static final String[] PATTERNS = { "none", "solid", "mediumGray", "darkGray", "lightGray", "darkHorizontal",
			"darkVertical", "darkDown", "darkUp", "darkGrid", "darkTrellis", "lightHorizontal", "lightVertical",
			"lightDown", "lightUp", "lightGrid", "lightTrellis", "gray125", "gray0625" };
	/**
	 * A border style's position is the style number stored in CellBorder: "thin" reads as 1, and a
	 * missing or unknown style reads as 0.
	 */
	static final String[] BORDERS = { "none", "thin", "medium", "dashed", "dotted", "thick", "double", "hair",
			"mediumDashed", "dashDot", "mediumDashDot", "dashDotDot", "mediumDashDotDot", "slantDashDot" };
	/**
	 * The position is the horizontal alignment code; readStyles falls back to 0, general, when the
	 * attribute is missing or unknown.
	 */
	static final String[] HALIGN = { "general", "left", "center", "right", "fill", "justify", "centerContinuous",
			"distributed" };
	/**
	 * The position is the vertical alignment code; readStyles falls back to 2, bottom, when the
	 * attribute is missing or unknown.
	 */
	static final String[] VALIGN = { "top", "center", "bottom", "justify", "distributed" };

	/**
	 * The position is the validation type passed to setType; a missing or unknown type gives 0,
	 * and a missing operator gives 0, between.
	 */
	static final String[] DV_TYPES = { "none", "whole", "decimal", "list", "date", "time", "textLength", "custom" };
	static final String[] DV_OPERATORS = { "between", "notBetween", "equal", "notEqual", "greaterThan", "lessThan",
			"greaterThanOrEqual", "lessThanOrEqual" };

	/**
	 * Namespace of the r:id attributes on sheet and hyperlink elements, which are read with
	 * getAttributeNS against it.
	 */
	static final String R_NS = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";

	/**
	 * Passed to XmlHelper.parse for every part this reader opens.
	 */
	private final boolean m_stax;
	/**
	 * Set at the start of Construct; each read method uses it, so none may run before Construct.
	 */
	private Workbook m_book;
	/**
	 * Shared strings in file order; a cell of type s holds an index into this list.
	 */
	private final List<String> m_strings = new ArrayList<>();
	/**
	 * Custom number formats keyed by numFmtId; an id not found here is looked up in the locale's
	 * built-in table instead.
	 */
	private final HashMap<Integer, ValueFormat> m_numFmts = new HashMap<>();
	private final List<CellFont> m_fonts = new ArrayList<>();
	private final List<Object[]> m_fills = new ArrayList<>();
	private final List<CellBorder> m_borders = new ArrayList<>();
	/**
	 * Cell formats in cellXfs order, so a cell's or row's s attribute finds its format by
	 * position.
	 */
	private final List<FormatImpl> m_xfs = new ArrayList<>();

	private XlsxReader(OpcPackage pkg, Workbook2 model, int mode) {
		super(pkg, model);
		// Any mode other than 2 parses through DOM.
		m_stax = mode == 2;
	}

	/** The reader of pkg into model; mode 2 parses the parts through StAX, 0 through DOM. */
	public static XlsxReader getReadDirector(OpcPackage pkg, Workbook2 model, int mode) {
		return new XlsxReader(pkg, model, mode);
	}

	/**
	 * A null part name, or one the package does not hold, gives null, so callers can pass an
	 * unresolved relationship directly.
	 */
	private Element root(String part) {
		byte[] data = part != null ? m_pkg.getPart(part) : null;
		return data != null ? XmlHelper.parse(data, m_stax).getDocumentElement() : null;
	}

	private static Element child(Element e, String tag) {
		return e != null ? XmlHelper.getChildNodeByTagName(e, tag) : null;
	}

	private static List<Element> children(Element e, String tag) {
		return e != null ? XmlHelper.getChildNodesByTagName(e, tag) : new ArrayList<>();
	}

	private static String attr(Element e, String name) {
		return e != null ? XmlHelper.getAttribute(e, name) : null;
	}

	private static boolean bool(Element e, String name, boolean missing) {
		return e != null ? XmlHelper.getAttributeAsBoolean(e, name, missing) : missing;
	}

	private static int integer(Element e, String name, int missing) {
		return e != null ? XmlHelper.getAttributeAsInt(e, name, missing) : missing;
	}

	/**
	 * A null name matches nothing, since equals(null) is false, so it also yields missing.
	 */
	private static int indexOf(String[] names, String name, int missing) {
		for (int i = 0; i < names.length; i++)
			if (names[i].equals(name))
				return i;
		return missing;
	}

	public void Construct() throws CellException {
		m_book = m_model.bookImpl();
		// The book is prepared before any part is read into it.
		m_book.prepareReading();
		String wbPart = m_pkg.getRelatedPart("/", OpcPackage.REL_OFFICE_DOCUMENT);
		Element wb = root(wbPart);
		String type = wbPart != null ? m_pkg.getContentType(wbPart) : null;
		// A part with no content type is accepted; one whose type names neither spreadsheetml nor
		// ms-excel is rejected, as is a package whose workbook part is missing or empty.
		if (wb == null || (type != null && !type.contains("spreadsheetml") && !type.contains("ms-excel")))
			throw new CellException(new IOException("the package has no workbook part"));
		// The theme comes first so that theme colours in the styles resolve against this package's
		// scheme rather than the default.
		readTheme(root(m_pkg.getRelatedPart(wbPart, OpcPackage.REL_THEME)));
		readStrings(root(m_pkg.getRelatedPart(wbPart, OpcPackage.REL_SHARED_STRINGS)));
		readStyles(root(m_pkg.getRelatedPart(wbPart, OpcPackage.REL_STYLES)));

		List<Element> sheets = children(child(wb, "sheets"), "sheet");
		for (int i = 0; i < sheets.size(); i++) {
			// Sheet i is created at position i, in the order the workbook lists them.
			Sheet sheet = m_book.initSheet(i, null);
			sheet.initName(attr(sheets.get(i), "name"), false, false);
			String state = attr(sheets.get(i), "state");
			sheet.setHiddenState("veryHidden".equals(state) ? 2 : "hidden".equals(state) ? 1 : 0);
		}
		// When the book already holds more sheets than the file lists, those from index
		// sheets.size() on are deleted; an empty list deletes none, so the book keeps its existing
		// sheets.
		if (m_book.getSheetCount() > sheets.size() && !sheets.isEmpty())
			m_book.deleteSheets(sheets.size(), m_book.getSheetCount() - sheets.size());
		// Names are read only after every sheet exists, so a localSheetId can refer to any sheet.
		readNames(children(child(wb, "definedNames"), "definedName"));
		for (int i = 0; i < sheets.size(); i++) {
			// The sheet's r:id resolves through the workbook part's relationships; an unresolved
			// id gives a null part, and readSheet then returns without reading.
			String id = sheets.get(i).getAttributeNS(R_NS, "id"), part = m_pkg.getRelationshipTarget(wbPart, id);
			Element ws = root(part);
			// a chart sheet's part holds its view, its page setup and the drawing with its chart
			if (ws != null && XmlHelper.getLocalName(ws).equals("chartsheet"))
				m_book.getSheet(i).initChartSheet();
			readSheet(m_book.getSheet(i), part, ws);
			if (part != null) {
				// A new parser per sheet, with this reader as its director; its m_part must be set
				// before ParseDrawing runs.
				DrawingShapeParser drawing = new DrawingShapeParser(this);
				drawing.m_part = m_pkg.getRelatedPart(part, OpcPackage.REL_BASE + "drawing");
				drawing.ParseDrawing(m_book.getSheet(i), root(drawing.m_part));
				// Comments are read after the drawing, so their shapes are added after the sheet's
				// own.
				readComments(m_book.getSheet(i), root(m_pkg.getRelatedPart(part, OpcPackage.REL_BASE + "comments")));
			}
			// the filter hides its rows once the shapes in them have their anchors
			readAutoFilter(m_book.getSheet(i), child(ws, "autoFilter"));
		}

		Element calc = child(wb, "calcPr");
		// Without a calcPr element the book recalculates automatically, does not iterate and
		// allows 100 iterations.
		m_book.setAutoRecalc(!"manual".equals(attr(calc, "calcMode")));
		m_book.setIterationEnabled(bool(calc, "iterate", false));
		m_book.setIterationMax(integer(calc, "iterateCount", 100));
		// The maximum change is set only when the file gives one; otherwise the book keeps its
		// current value.
		if (calc != null && calc.hasAttribute("iterateDelta"))
			m_book.setIterationMaxChange(Double.parseDouble(calc.getAttribute("iterateDelta")));
		// fullPrecision defaults to true, so precision as displayed is turned on only when the
		// file writes fullPrecision false.
		m_book.setPrecisionAsDisplayed(!bool(calc, "fullPrecision", true));
		// activeTab defaults to 0; an index past the last sheet is ignored, and a valid one is set
		// on both the book's window and the model's.
		int active = integer(child(child(wb, "bookViews"), "workbookView"), "activeTab", 0);
		if (active < m_book.getSheetCount()) {
			m_book.window.setActiveSheet(active, null);
			m_model.bookWindow().setActiveSheet(active, null);
		}
	}

	// ---- workbook parts

	private void readTheme(Element theme) {
		// Without a clrScheme the default theme colours in m_theme stay as they are.
		Element scheme = child(child(theme, "themeElements"), "clrScheme");
		String[] order = { "lt1", "dk1", "lt2", "dk2", "accent1", "accent2", "accent3", "accent4", "accent5",
				"accent6", "hlink", "folHlink" };
		// The order matches the theme index used by getThemeColor; srgbClr is preferred, otherwise
		// sysClr's lastClr, so an accent1 with srgbClr val 4472C4 sets m_theme[4] to 0x4472C4, and
		// a slot with neither keeps its default.
		for (int i = 0; scheme != null && i < order.length; i++) {
			Element c = child(scheme, order[i]);
			Element srgb = child(c, "srgbClr"), sys = child(c, "sysClr");
			String v = srgb != null ? attr(srgb, "val") : attr(sys, "lastClr");
			if (v != null)
				m_theme[i] = Integer.parseInt(v, 16);
		}
	}

	/**
	 * A missing shared-strings part leaves m_strings empty, and cells of type s then read as empty
	 * text.
	 */
	private void readStrings(Element sst) {
		for (Element si : children(sst, "si"))
			m_strings.add(text(si));
	}

	// the text of a string item with the characters written as _xHHHH_ decoded
	private static String text(Element si) {
		// Each _xHHHH_ escape becomes the one character with that code, so a_x0041_b reads as aAb;
		// quoteReplacement is needed because the decoded character could be a dollar sign or
		// backslash, which appendReplacement would otherwise treat as special.
		Matcher m = Pattern.compile("_x([0-9A-Fa-f]{4})_").matcher(runs(si));
		StringBuilder sb = new StringBuilder();
		while (m.find())
			m.appendReplacement(sb, Matcher.quoteReplacement(
					String.valueOf((char) Integer.parseInt(m.group(1), 16))));
		return m.appendTail(sb).toString();
	}

	// the text of a string item: its t, or the t of its runs (phonetic runs left out)
	private static String runs(Element si) {
		// Only t and r children count, and a run contributes its own t text through recursion;
		// other elements, such as phonetic runs, add nothing.
		StringBuilder sb = new StringBuilder();
		for (Node n = si.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) {
				String name = XmlHelper.getLocalName((Element) n);
				if (name.equals("t"))
					sb.append(n.getTextContent());
				else if (name.equals("r"))
					sb.append(runs((Element) n));
			}
		return sb.toString();
	}

	private void readStyles(Element styles) {
		// Each numFmt is stored under its id together with the type ValueFormat.typeOf gives its
		// code; a missing id is stored under 0.
		for (Element f : children(child(styles, "numFmts"), "numFmt")) {
			String code = attr(f, "formatCode");
			m_numFmts.put(integer(f, "numFmtId", 0), new ValueFormat(code, ValueFormat.typeOf(code)));
		}
		for (Element f : children(child(styles, "fonts"), "font"))
			m_fonts.add(font(f));
		// The first font becomes the book's default font; its height is in twentieths of a point.
		if (!m_fonts.isEmpty()) {
			CellFont f = m_fonts.get(0);
			m_book.setDefaultFont(f.m_name, f.m_nHeight, f.m_iCharSet);
		}
		for (Element f : children(child(styles, "fills"), "fill"))
			m_fills.add(fill(f));
		for (Element b : children(child(styles, "borders"), "border"))
			m_borders.add(border(b));
		// Built-in formats come from the locale table; custom ids are checked first, so a file's
		// own code wins over a built-in of the same id, and id 0, an id past the table or a hidden
		// entry leaves vf null.
		ValueFormat[] builtIn = m_book.getGroup().getExtendedLocaleInfo().m_valueFormats;
		for (Element xf : children(child(styles, "cellXfs"), "xf")) {
			int numFmt = integer(xf, "numFmtId", 0);
			ValueFormat vf = m_numFmts.get(numFmt);
			if (vf == null && numFmt > 0 && numFmt < builtIn.length && !builtIn[numFmt].isHidden())
				vf = builtIn[numFmt];
			int fontId = integer(xf, "fontId", 0), fillId = integer(xf, "fillId", 0);
			int borderId = integer(xf, "borderId", 0);
			Element al = child(xf, "alignment"), prot = child(xf, "protection");
			// A fillId past the fills read gives no pattern and no colours.
			Object[] fill = fillId < m_fills.size() ? m_fills.get(fillId) : new Object[] { 0, null, null };
			FormatImpl f = new FormatImpl();
			// Missing protection means locked and not hidden; missing alignment means general
			// horizontally and bottom vertically, no indent, no wrap and rotation 0.
			f.init(fontId < m_fonts.size() ? new CellFont(m_fonts.get(fontId)) : null, vf, null,
					bool(prot, "locked", true), bool(prot, "hidden", false), false, false, 4095, null,
					(short) indexOf(HALIGN, attr(al, "horizontal"), 0), integer(al, "indent", 0),
					bool(al, "wrapText", false), (short) indexOf(VALIGN, attr(al, "vertical"), 2),
					(short) BiffWorkbookReader.convertRotation(integer(al, "textRotation", 0)), false, (short) integer(al, "readingOrder", 0), true, true,
					true, true, true, true, (Integer) fill[0], 64, 65, false);
			// The colours are applied only for a fill that has them; a fill with none keeps the
			// pattern init gave it.
			if (fill[1] != null)
				f.setPattern((Integer) fill[0], (ColorRef) fill[1], (ColorRef) fill[2]);
			// A borderId past the borders read leaves f.m_border as the new FormatImpl made it.
			if (borderId < m_borders.size())
				f.m_border.copy(m_borders.get(borderId));
			f.m_bShrinkToFit = bool(al, "shrinkToFit", false);
			m_xfs.add(f);
			// Each xf is also added to the book's own format list, one entry per cellXfs element
			// and in the same order.
			m_book.m_formats.add(f);
		}
	}

	private CellFont font(Element e) {
		CellFont f = new CellFont();
		// A font with no name element keeps CellFont's default name.
		f.m_name = attr(child(e, "name"), "val") != null ? attr(child(e, "name"), "val") : f.m_name;
		if (child(e, "sz") != null)
			f.m_nHeight = (int) Math.round(Double.parseDouble(attr(child(e, "sz"), "val")) * 20);
		f.m_iCharSet = integer(child(e, "charset"), "val", 0);
		// The default passed is whether the element exists, so no b element means not bold and a
		// bare b means bold unless a val attribute says otherwise; i and strike follow the same
		// rule.
		f.m_bBold = bool(child(e, "b"), "val", child(e, "b") != null);
		f.m_bItalic = bool(child(e, "i"), "val", child(e, "i") != null);
		f.m_bStrikeout = bool(child(e, "strike"), "val", child(e, "strike") != null);
		Element u = child(e, "u");
		// Any u element counts as underlined unless its val is none.
		f.m_bUnderline = u != null && !"none".equals(attr(u, "val"));
		String va = attr(child(e, "vertAlign"), "val");
		f.m_bSuperscript = "superscript".equals(va);
		f.m_bSubscript = "subscript".equals(va);
		// A font without a color element gets auto colour 0, black.
		f.setColor(color(child(e, "color"), 0));
		return f;
	}

	// {pattern, foreground, background}; the colours are null for a fill with none
	private Object[] fill(Element e) {
		Element p = child(e, "patternFill");
		if (p != null) {
			// A patternFill without a patternType, or with an unknown one, counts as solid (1) if
			// it has an fgColor and as none (0) otherwise; a missing bgColor reads as white.
			int pattern = indexOf(PATTERNS, attr(p, "patternType"), child(p, "fgColor") != null ? 1 : 0);
			return new Object[] { pattern, color(child(p, "fgColor"), 0), color(child(p, "bgColor"), 0xFFFFFF) };
		}
		// A gradient is read as a solid fill in the colour of its first stop on white; later stops
		// are ignored.
		Element stop = child(child(e, "gradientFill"), "stop");
		if (stop != null)
			return new Object[] { 1, color(child(stop, "color"), 0xFFFFFF), new ColorRef(0xFFFFFF, 0) };
		return new Object[] { 0, null, null };
	}

	private CellBorder border(Element e) {
		CellBorder b = new CellBorder();
		// start and end are accepted in place of left and right when the latter are absent.
		Element left = child(e, "left") != null ? child(e, "left") : child(e, "start");
		Element right = child(e, "right") != null ? child(e, "right") : child(e, "end");
		Element top = child(e, "top"), bottom = child(e, "bottom");
		b.m_nLeftStyle = (byte) indexOf(BORDERS, attr(left, "style"), 0);
		b.m_nRightStyle = (byte) indexOf(BORDERS, attr(right, "style"), 0);
		b.m_nTopStyle = (byte) indexOf(BORDERS, attr(top, "style"), 0);
		b.m_nBottomStyle = (byte) indexOf(BORDERS, attr(bottom, "style"), 0);
		// A side without a color element, or with no side element at all, gets auto colour 0,
		// black.
		b.m_nLeftColor = color(child(left, "color"), 0);
		b.m_nRightColor = color(child(right, "color"), 0);
		b.m_nTopColor = color(child(top, "color"), 0);
		b.m_nBottomColor = color(child(bottom, "color"), 0);
		return b;
	}

	/**
	 * A colour element: rgb (ARGB hex), indexed (a palette index; 64 and up are the system
	 * colours, which give auto), theme (with tint), or auto.
	 */
	ColorRef color(Element e, int auto) {
		// A missing element gives the caller's auto colour, so fonts and borders default to black
		// and a fill background to white.
		if (e == null)
			return new ColorRef(auto, 0);
		// A tint applies to rgb and theme colours alike; without one it is 0.
		double tint = XmlHelper.getAttributeAsDouble(e, "tint", 0);
		if (e.hasAttribute("rgb")) {
			String rgb = e.getAttribute("rgb");
			// The value is ARGB, so the mask drops the alpha: FF4472C4 gives 0x4472C4;
			// parseUnsignedInt is needed because an alpha of 80 or more overflows a signed int.
			return new ColorRef(ColorPalette.tint(Integer.parseUnsignedInt(rgb, 16) & 0xFFFFFF, tint), 0);
		}
		if (e.hasAttribute("theme")) {
			int t = XmlHelper.getAttributeAsInt(e, "theme");
			// A theme index past the twelve scheme colours falls back to the caller's auto colour
			// before the tint is applied.
			return new ColorRef(ColorPalette.tint(t < m_theme.length ? m_theme[t] : auto, tint), 0);
		}
		// With no indexed attribute the index reads as 64, so an element with neither rgb, theme
		// nor indexed also gives the auto colour.
		int index = XmlHelper.getAttributeAsInt(e, "indexed", 64);
		return index < 64 ? new ColorRef(index) : new ColorRef(auto, 0);
	}

	private void readNames(List<Element> names) throws CellException {
		// Every defined name's formula is handed over together with the book's invariant locale
		// info.
		LocaleInfo invariant = m_book.getGroup().getBasicLocaleInfo(LocaleInfo.eInvariant);
		for (Element n : names) {
			String name = attr(n, "name"), formula = n.getTextContent().trim();
			int local = integer(n, "localSheetId", -1);
			// A localSheetId of -1 or past the last sheet gives a book-level name; such a name is
			// set against sheet 0.
			Sheet scope = local >= 0 && local < m_book.getSheetCount() ? m_book.getSheet(local) : null;
			Sheet sheet = scope != null ? scope : m_book.getSheet(0);
			try {
				// A print area or print titles name is applied only when it is sheet-scoped; any
				// other name starting _xlnm. is skipped, as is a book-level print area.
				if (name.equalsIgnoreCase("_xlnm.Print_Area") && scope != null)
					m_book.setPrintArea(scope, stripSheets(formula), invariant);
				else if (name.equalsIgnoreCase("_xlnm.Print_Titles") && scope != null)
					m_book.setPrintTitles(scope, stripSheets(formula), invariant);
				else if (!name.startsWith("_xlnm.")) {
					m_book.setDefinedName(scope, sheet, 0, 0, name, formula(formula), invariant);
					// The hidden flag is set afterwards, on the name just defined, looked up by
					// name and scope.
					m_book.findDefinedName(name, scope).setHidden(bool(n, "hidden", false));
				}
			} catch (CellException e) {
				// a name this book cannot hold (an external reference, a function it lacks) is left out
			}
		}
	}

	// the areas of a print range without their sheet names
	private static String stripSheets(String areas) {
		// Sheet prefixes are removed, quoted ones with doubled quotes included:
		// Sheet1!$A$1:$C$4,Sheet1!$E$1 gives $A$1:$C$4,$E$1.
		return areas.replaceAll("('(?:[^']|'')*'|[^,!']+)!", "");
	}

	// a formula as a file keeps it, in the form CalcEngine.parse reads
	private static String formula(String text) {
		// The combined prefix goes first, since removing _xlfn. alone would leave _xlws. behind:
		// _xlfn._xlws.SORT(A1:A9) becomes SORT(A1:A9).
		return text.replace("_xlfn._xlws.", "").replace("_xlfn.", "").replace("_xlws.", "");
	}

	// ---- worksheets

	/** The row and column of a reference such as "B3" (absolute marks allowed). */
	static int[] cellRef(String ref) {
		// Both results are zero-based: $AB$12 gives col 1*26+2 = 28 and row 12, returned as {11,
		// 27}; a reference with no digits gives row -1.
		int i = 0, col = 0, row = 0;
		ref = ref.replace("$", "");
		for (; i < ref.length() && Character.isLetter(ref.charAt(i)); i++)
			col = col * 26 + Character.toUpperCase(ref.charAt(i)) - 'A' + 1;
		for (; i < ref.length(); i++)
			row = row * 10 + ref.charAt(i) - '0';
		return new int[] { row - 1, col - 1 };
	}

	/** The top, left, bottom, right of an area such as "A1:C4" or "B2". */
	static int[] areaRef(String ref) {
		// A single cell gives an area of one: B2 gives {1, 1, 1, 1}.
		int colon = ref.indexOf(':');
		int[] a = cellRef(colon < 0 ? ref : ref.substring(0, colon));
		int[] b = colon < 0 ? a : cellRef(ref.substring(colon + 1));
		return new int[] { a[0], a[1], b[0], b[1] };
	}

	// the sheet's comments: each a hidden comment shape beside its cell, with its cell, author and text
	private void readComments(Sheet sheet, Element comments) throws CellException {
		// An authorId past the authors listed gives an empty author.
		List<Element> authors = children(child(comments, "authors"), "author");
		for (Element c : children(child(comments, "commentList"), "comment")) {
			int[] cell = cellRef(attr(c, "ref"));
			CellAnchor anchor = new CellAnchor();
			// The anchor spans from one to three columns right of the cell and from the cell's row
			// to four rows below it.
			anchor.set(cell[1] + 1, cell[0], cell[1] + 3, cell[0] + 4);
			AutoShape shape = (AutoShape) sheet.getDrawingImpl().addAutoShape((short) 4, anchor);
			shape.setRow((short) cell[0]);
			shape.setCol((short) cell[1]);
			int author = integer(c, "authorId", 0);
			shape.setAuthor(author < authors.size() ? authors.get(author).getTextContent() : "");
			shape.m_ct.setText(runs(child(c, "text")));
			shape.m_visible = false; // hidden until its cell shows it, as an .xls comment's box
			sheet.grObject(shape); // an object id after the sheet's shapes', as a shape added later takes the next
		}
	}

	private FormatImpl xf(Element e, String name) {
		// Index 0 and any index past m_xfs give null, and callers then leave the format unset.
		int s = integer(e, name, 0);
		return s > 0 && s < m_xfs.size() ? m_xfs.get(s) : null;
	}

	private void readSheet(Sheet sheet, String part, Element ws) throws CellException {
		if (ws == null)
			return;
		Element fmt = child(ws, "sheetFormatPr");
		// Heights are in points and stored in twentieths: 15 gives 300; without customHeight the
		// height is passed as the default one.
		if (fmt != null && fmt.hasAttribute("defaultRowHeight"))
			sheet.setDefaultRowHeight((int) Math.round(XmlHelper.getAttributeAsDouble(fmt, "defaultRowHeight", 15) * 20),
					!bool(fmt, "customHeight", false));
		// Widths are in characters and stored in 256ths: 9 gives 2304.
		if (fmt != null && fmt.hasAttribute("defaultColWidth"))
			sheet.setDefaultColWidth((int) Math.round(XmlHelper.getAttributeAsDouble(fmt, "defaultColWidth", 9) * 256));
		for (Element c : children(child(ws, "cols"), "col")) {
			// min and max are one-based and inclusive in the file; they become zero-based, and max
			// is clamped to RefParser.MAX_COL, so a col spanning 1 to 16384 ends at the last
			// column the book has.
			int min = integer(c, "min", 1) - 1, max = Math.min(integer(c, "max", 1) - 1, RefParser.MAX_COL);
			sheet.setColInfo(min, max, !c.hasAttribute("width"),
					c.hasAttribute("width") ? (int) Math.round(XmlHelper.getAttributeAsDouble(c, "width", 0) * 256)
							: sheet.getDefaultColWidth(),
					xf(c, "style"), integer(c, "outlineLevel", 0), bool(c, "collapsed", false), bool(c, "hidden", false));
		}
		// The first cell of a shared group, the one with text, is stored under its si; later cells
		// of the group with empty text get a clone of it.
		HashMap<Integer, Formula> shared = new HashMap<>();
		int nextRow = 0;
		for (Element r : children(child(ws, "sheetData"), "row")) {
			// A row without r follows the previous one: after r="5" it becomes index 5, the sixth
			// row.
			int row = integer(r, "r", nextRow + 1) - 1;
			nextRow = row + 1;
			// Row info is set only when the row has one of these attributes; without ht the height
			// passed is 0 and marked as not given, and the style applies only when customFormat is
			// set.
			if (r.hasAttribute("ht") || r.hasAttribute("s") || r.hasAttribute("hidden") || r.hasAttribute("outlineLevel"))
				sheet.setRowInfo(row, row, !r.hasAttribute("ht"), !bool(r, "customHeight", false),
						(int) Math.round(XmlHelper.getAttributeAsDouble(r, "ht", 0) * 20),
						bool(r, "customFormat", false) ? xf(r, "s") : null, integer(r, "outlineLevel", 0),
						bool(r, "collapsed", false), bool(r, "hidden", false));
			int nextCol = 0;
			for (Element c : children(r, "c")) {
				// Columns without r follow the previous cell in the same row; the count restarts
				// at 0 for each row.
				int col = c.hasAttribute("r") ? cellRef(c.getAttribute("r"))[1] : nextCol;
				nextCol = col + 1;
				readCell(sheet, row, col, c, shared);
			}
		}
		for (Element m : children(child(ws, "mergeCells"), "mergeCell")) {
			int[] a = areaRef(attr(m, "ref"));
			MergeArea area = new MergeArea(sheet, a[0], a[1], a[2], a[3]);
			// Merges of whole rows or whole columns are skipped.
			if (area.isWholeRows() | area.isWholeCols())
				continue;
			area.insertAnchor(sheet, false);
			for (int row = a[0]; row <= a[2]; row++)
				for (int col = a[1]; col <= a[3]; col++) {
					Cell cell = sheet.newCell(row, col);
					// the copy takes the properties, so the format gets them from what the file gave first
					if (cell.m_format != null)
						cell.m_format.applyRead(m_book.getPalette());
					cell.m_format = m_book.m_formats.deriveFormat(cell.m_format, true);
				}
		}
		// The view and print settings are read only after the cells are in place.
		readView(sheet, child(child(ws, "sheetViews"), "sheetView"));
		readPrint(sheet, ws);
		for (Element d : children(child(ws, "dataValidations"), "dataValidation")) {
			SelectionRequest v = new SelectionRequest(sheet);
			v.setType(indexOf(DV_TYPES, attr(d, "type"), 0));
			// showDropDown true in the file hides the list arrow, so the flag is inverted.
			v.setInCellDropdown(!bool(d, "showDropDown", false));
			v.setShowError(bool(d, "showErrorMessage", false));
			v.setOperator(indexOf(DV_OPERATORS, attr(d, "operator"), 0));
			v.setFormula1(child(d, "formula1") != null ? child(d, "formula1").getTextContent() : "");
			v.setFormula2(child(d, "formula2") != null ? child(d, "formula2").getTextContent() : "");
			v.setError(attr(d, "errorTitle"), attr(d, "error"));
			// sqref lists areas separated by spaces: "A1:A9 C1" gives two areas.
			String[] refs = attr(d, "sqref").trim().split("\\s+");
			RangeRef2[] areas = new RangeRef2[refs.length];
			for (int i = 0; i < refs.length; i++) {
				int[] a = areaRef(refs[i]);
				areas[i] = new Area(a[0], a[1], a[2], a[3]);
			}
			v.setAreas(areas);
			sheet.addValidation(v);
		}
		// a link's type is given as the .xls reader gives it: 1 for a target outside, 8 for a place
		for (Element h : children(child(ws, "hyperlinks"), "hyperlink")) {
			int[] a = areaRef(attr(h, "ref"));
			// The target comes from the sheet part's relationships; location is a place inside the
			// book.
			String target = h.hasAttributeNS(R_NS, "id") ? m_pkg.getRelationshipTarget(part, h.getAttributeNS(R_NS, "id")) : null;
			String location = attr(h, "location"), display = attr(h, "display") != null ? attr(h, "display") : attr(h, "tooltip");
			sheet.addHyperlink(a[0], a[1], a[2], a[3], display,
					(target != null ? 1 : 0) | (location != null ? 8 : 0),
					target == null ? location : location == null ? target : target + "#" + location);
		}
	}

	private void readCell(Sheet sheet, int row, int col, Element c, HashMap<Integer, Formula> shared)
			throws CellException {
		// A missing t means a number.
		String type = attr(c, "t");
		Element v = child(c, "v"), f = child(c, "f");
		String value = v != null ? v.getTextContent() : null;
		if (f != null) {
			String ft = attr(f, "t");
			String text = f.getTextContent().trim();
			Formula formula;
			// A shared cell whose si has no stored formula yet gives null and keeps the value the
			// file gives.
			if ("shared".equals(ft) && text.isEmpty())
				formula = shared.containsKey(integer(f, "si", -1)) ? shared.get(integer(f, "si", -1)).clone(null) : null;
			else
				formula = parse(text, sheet, row, col);
			if ("shared".equals(ft) && !text.isEmpty())
				shared.put(integer(f, "si", -1), formula);
			if (formula != null) {
				// An array formula sets its range and puts the same formula object into every cell
				// of the range.
				if ("array".equals(ft) && f.hasAttribute("ref")) {
					int[] a = areaRef(f.getAttribute("ref"));
					formula.setArrayRange(m_book.getCalcEngine(), a[0], a[1], a[2], a[3]);
					for (int r = a[0]; r <= a[2]; r++)
						for (int k = a[1]; k <= a[3]; k++)
							sheet.newCell(r, k).setFormula(formula);
				} else if (sheet.getCell(row, col) == null || !sheet.getCell(row, col).isFormula()) {
					sheet.newCell(row, col).setFormula(formula);
				}
				Cell cell = sheet.getCell(row, col);
				// the value the file keeps stays until the book is calculated
				if (value != null && "str".equals(type))
					cell.m_value.setValue(value);
				else if (value != null && "b".equals(type))
					cell.m_value.setValue(!value.trim().equals("0"));
				else if (value != null && "e".equals(type))
					cell.m_value.setExcelError(Math.max(0, CellValue.parseError(value.trim())));
				else if (value != null && !value.isEmpty() && (type == null || "n".equals(type)))
					cell.m_value.setValue(Double.parseDouble(value));
				// The cell is marked modified only when a formula was placed.
				m_book.cellModified(row, col);
			}
		}
		// a formula the book could not read leaves the cell the value the file gives
		if (f == null || sheet.getCell(row, col) == null || !sheet.getCell(row, col).isFormula())
			readValue(sheet, row, col, c, type, value);
		// The format is set last, after the value; a missing s or s="0" leaves the cell's format
		// as it was.
		FormatImpl format = xf(c, "s");
		if (format != null)
			sheet.newCell(row, col).m_format = format;
	}

	private void readValue(Sheet sheet, int row, int col, Element c, String type, String value) {
		if ("s".equals(type) && value != null) {
			int i = Integer.parseInt(value.trim());
			// An index past the shared strings gives empty text.
			sheet.setText(row, col, i < m_strings.size() ? m_strings.get(i) : "");
		} else if ("inlineStr".equals(type)) {
			Element is = child(c, "is");
			// Inline text goes through the escape decoding; with no is element the v text is used
			// as it stands.
			sheet.setText(row, col, is != null ? text(is) : value != null ? value : "");
		} else if ("str".equals(type) && value != null) {
			sheet.setText(row, col, value);
		} else if ("b".equals(type) && value != null) {
			sheet.setLogical(row, col, !value.trim().equals("0"));
		} else if ("e".equals(type) && value != null) {
			sheet.setError(row, col, Math.max(0, CellValue.parseError(value.trim())));
		} else if (value != null && !value.isEmpty()) {
			// Any other type with a non-empty value, or no type at all, is read as a number.
			sheet.setNumber(row, col, Double.parseDouble(value));
		}
	}

	// a formula of the file; one this book cannot read (an array constant, another book) gives
	// null, and the cell keeps the value the file gives
	private Formula parse(String text, Sheet sheet, int row, int col) {
		try {
			// The xlfn and xlws prefixes are stripped first, so the engine sees plain function
			// names.
			return m_book.getCalcEngine().parse(formula(text), sheet, row, col);
		} catch (CellException e) {
			return null;
		}
	}

	// the filter range and its columns' conditions: values shown, the top n, or one or two comparisons
	private static void readAutoFilter(Sheet sheet, Element af) {
		if (af == null)
			return;
		int[] a = areaRef(attr(af, "ref"));
		AutoFilter f = sheet.getDataFilter();
		// The range is set before the conditions that refer to its columns.
		f.setRange(new Area(a[0], a[1], a[2], a[3]));
		for (Element fc : children(af, "filterColumn")) {
			AutoFilter.Condition k = new AutoFilter.Condition();
			Element top = child(fc, "top10"), custom = child(fc, "customFilters");
			if (child(fc, "filters") != null) {
				// Shown values compare without regard to case.
				k.m_shownTexts = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
				for (Element e : children(child(fc, "filters"), "filter"))
					k.m_shownTexts.add(attr(e, "val"));
			} else if (top != null) {
				k.m_bTopN = true;
				k.m_bTop = bool(top, "top", true);
				k.m_bPercent = bool(top, "percent", false);
				// val defaults to 10 and is truncated to a whole number: 12.7 gives 12.
				k.m_nTopN = (int) XmlHelper.getAttributeAsDouble(top, "val", 10);
			}
			// A missing customFilters or and attribute means the two comparisons are joined by or.
			k.m_bOr = !bool(custom, "and", false);
			List<Element> cf = children(custom, "customFilter");
			for (int i = 0; i < Math.min(2, cf.size()); i++) {
				// The operator is its position in XlsxWriter.OPERATORS plus one, so reader and
				// writer share one table; a missing or unknown operator gives 2.
				k.m_operators[i] = indexOf(XlsxWriter.OPERATORS, attr(cf.get(i), "operator"), 1) + 1;
				String v = attr(cf.get(i), "val") != null ? attr(cf.get(i), "val") : "";
				try {
					// A numeric val is stored as a number, so "10" gives 10.0, and anything else,
					// such as "abc*", is kept as text.
					k.m_values[i] = Double.parseDouble(v);
				} catch (NumberFormatException e) {
					k.m_values[i] = v;
				}
			}
			// colId defaults to 0, the filter range's first column.
			f.setCondition(integer(fc, "colId", 0), k);
		}
	}

	// the view goes to the book's own window and to the model's
	private void readView(Sheet sheet, Element view) {
		// The headless view is always filled; the model window's view is filled too when it exists
		// and is a different object.
		readView(sheet.getHeadlessSheetViewInfo(), view);
		SheetViewInfo info = sheet.getViewInfo(m_model.bookWindow());
		if (info != null && info != sheet.getHeadlessSheetViewInfo())
			readView(info, view);
	}

	private void readView(SheetViewInfo info, Element view) {
		if (view == null)
			return;
		info.setShowGridLines(bool(view, "showGridLines", true));
		// One attribute drives both headings, so they are shown or hidden together.
		boolean headings = bool(view, "showRowColHeaders", true);
		info.setShowRowHeading(headings);
		info.setShowColHeading(headings);
		info.setShowZeroValues(bool(view, "showZeros", true));
		info.setShowFormulas(bool(view, "showFormulas", false));
		if (view.hasAttribute("zoomScale"))
			info.setScale(integer(view, "zoomScale", 100));
		// Without topLeftCell the view starts at A1.
		int[] topLeft = cellRef(view.hasAttribute("topLeftCell") ? view.getAttribute("topLeftCell") : "A1");
		Element pane = child(view, "pane");
		String state = attr(pane, "state");
		if (pane != null && ("frozen".equals(state) || "frozenSplit".equals(state))) {
			int ySplit = integer(pane, "ySplit", 0), xSplit = integer(pane, "xSplit", 0);
			// Frozen panes split at the top-left cell plus the split counts: topLeftCell B3 with
			// ySplit 2 and xSplit 1 gives setFrozen(2, 1, 4, 2); a zero count passes 0 for that
			// split.
			info.setFrozen(topLeft[0], topLeft[1], ySplit > 0 ? topLeft[0] + ySplit : 0,
					xSplit > 0 ? topLeft[1] + xSplit : 0);
			info.setFixedRow1(topLeft[0]);
			info.setFixedRows(ySplit);
			info.setFixedCol1(topLeft[1]);
			info.setFixedCols(xSplit);
		} else {
			// Any other pane state, or no pane, only sets the scroll position.
			info.setTopRow(topLeft[0]);
			info.setLeftCol(topLeft[1]);
		}
		List<Element> sels = children(view, "selection");
		String activePane = attr(pane, "activePane");
		Element sel = null;
		// The first selection is taken unless one names the active pane; the last such one wins.
		for (Element s : sels)
			if (sel == null || (activePane != null && activePane.equals(attr(s, "pane"))))
				sel = s;
		if (sel != null) {
			Selection selection = info.getSelection();
			String sqref = attr(sel, "sqref") != null ? attr(sel, "sqref") : attr(sel, "activeCell");
			if (sqref != null) {
				// Existing areas are cleared before the file's are added; with neither sqref nor
				// activeCell the selection is left as it was.
				if (selection.getAreaCount() > 0)
					selection.clear();
				for (String ref : sqref.trim().split("\\s+")) {
					int[] a = areaRef(ref);
					selection.addArea(a[0], a[1], a[2], a[3], (BiffWorkbookReader) null);
				}
			}
			// The active cell is set after the areas, so it survives the clearing.
			if (sel.hasAttribute("activeCell")) {
				int[] a = cellRef(sel.getAttribute("activeCell"));
				selection.setActiveCell(a[0], a[1], 0, null);
			}
		}
	}

	private void readPrint(Sheet sheet, Element ws) {
		PrintInfo p = sheet.getPrintInfo();
		Element opts = child(ws, "printOptions");
		if (opts != null) {
			// Without printOptions the sheet keeps its current settings; the one headings flag
			// sets both row and column headings.
			p.setShowGridLines(bool(opts, "gridLines", false));
			p.setShowRowHeading(bool(opts, "headings", false));
			p.setShowColHeading(bool(opts, "headings", false));
			p.setHCenter(bool(opts, "horizontalCentered", false));
			p.setVCenter(bool(opts, "verticalCentered", false));
		}
		Element m = child(ws, "pageMargins");
		if (m != null) {
			// A missing margin keeps the value the sheet already has.
			p.setLeftMargin(XmlHelper.getAttributeAsDouble(m, "left", p.getLeftMargin()));
			p.setRightMargin(XmlHelper.getAttributeAsDouble(m, "right", p.getRightMargin()));
			p.setTopMargin(XmlHelper.getAttributeAsDouble(m, "top", p.getTopMargin()));
			p.setBottomMargin(XmlHelper.getAttributeAsDouble(m, "bottom", p.getBottomMargin()));
			p.setHeaderMargin(XmlHelper.getAttributeAsDouble(m, "header", p.getHeaderMargin()));
			p.setFooterMargin(XmlHelper.getAttributeAsDouble(m, "footer", p.getFooterMargin()));
		}
		Element s = child(ws, "pageSetup");
		if (s != null) {
			// A missing paperSize keeps the current one; scale, fit and copies fall back to 100,
			// 1, 1 and 1.
			p.setPaperSize((short) integer(s, "paperSize", p.getPaperSize()));
			p.setScale(integer(s, "scale", 100));
			p.setFitWidth(integer(s, "fitToWidth", 1));
			p.setFitHeight(integer(s, "fitToHeight", 1));
			p.setLandscape("landscape".equals(attr(s, "orientation")));
			// overThenDown prints across before down; any other order, or none, means down then
			// across.
			p.setLeftToRight("overThenDown".equals(attr(s, "pageOrder")));
			p.setNoColor(bool(s, "blackAndWhite", false));
			p.setCopies(integer(s, "copies", 1));
			// Only an explicit useFirstPageNumber turns off automatic numbering; the start then
			// defaults to 1.
			if (bool(s, "useFirstPageNumber", false)) {
				p.setAutoPageNumbering(false);
				p.setStartPageNumber(integer(s, "firstPageNumber", 1));
			}
			// Resolution is set only when a dpi is given; the other one then defaults to 600.
			if (s.hasAttribute("horizontalDpi") || s.hasAttribute("verticalDpi"))
				p.setResolution(integer(s, "horizontalDpi", 600), integer(s, "verticalDpi", 600));
		}
		// fitToPage comes from sheetPr, not pageSetup, so it is read even when pageSetup is
		// missing.
		p.setFitToPage(bool(child(child(ws, "sheetPr"), "pageSetUpPr"), "fitToPage", false));
		Element hf = child(ws, "headerFooter");
		// Only the odd-page header and footer are read.
		if (child(hf, "oddHeader") != null)
			p.setHeader(child(hf, "oddHeader").getTextContent());
		if (child(hf, "oddFooter") != null)
			p.setFooter(child(hf, "oddFooter").getTextContent());
		for (Element b : children(child(ws, "rowBreaks"), "brk"))
			p.getRowBreaks().add(integer(b, "id", 0));
		for (Element b : children(child(ws, "colBreaks"), "brk"))
			p.getColBreaks().add(integer(b, "id", 0));
	}
}
