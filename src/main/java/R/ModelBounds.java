package R;

import app.graphics.CellFont;
import app.graphics.ColorRef;
import app.graphics.Font;
import com.mirafen.CellException;
import text.collation.ChartElement;
import text.collation.CollationSpec;
import text.collation.CopyContext;
import text.collation.ValueFormat;

import java.util.Arrays;
import java.util.Objects;

/**
 * The formats of a range of cells, read from and written to the sheets. A property is defined
 * when every cell of the range has the same value, and used when it was set since; setCellFormats
 * writes only the used ones. Beside the properties of FormatImpl there are the borders between
 * the cells of the range (horizontal and vertical inside), which a range only has as a whole.
 */
public class ModelBounds {
	/**
	 * Numbered after FormatImpl's properties so that one bit mask covers both. eCount must stay at
	 * most 64 for the long masks.
	 */
	public static final int eHInside = FormatImpl.eCount, eVInside = eHInside + 1, eHInsideColor = eHInside + 2,
			eVInsideColor = eHInside + 3, eCount = eHInside + 4;

	private final Object[] m_values = new Object[eCount];
	/**
	 * A bit is set when every cell read agreed on the property, or when it was set since.
	 */
	private long m_defined;
	/**
	 * A bit is set when the property was set since; only these are written.
	 */
	private long m_used;
	private Workbook m_book;
	private final CellAlignment m_align = new CellAlignment(this);

	public ModelBounds(Workbook book) {
		m_book = book;
	}

	public ModelBounds(CellAction action) throws CellException {
		getCellFormats(action);
	}

	public ModelBounds(RangeImpl range) throws CellException {
		getCellFormats(range);
	}

	// ---- reading and writing the cells

	public void getCellFormats(CellAction action) throws CellException {
		Selection sel = action.getView().getSelection();
		// The first area resets the values, and later areas merge into them.
		boolean first = true;
		for (int i = 0; i < sel.getAreaCount(); i++) {
			RangeRef2 a = sel.getAreaConst(i);
			read(action.getView().getSheet(), a.getRow1(), a.getCol1(), a.getRow2(), a.getCol2(), first);
			first = false;
		}
	}

	public void getCellFormats(RangeImpl range) throws CellException {
		// No sheet or no area is refused before anything is read.
		if (range.getSheetCount() == 0 || range.getAreaCount() == 0)
			throw new SelectionException();
		boolean first = true;
		for (int s = 0; s < range.getSheetCount(); s++)
			for (int i = 0; i < range.getAreaCount(); i++) {
				RangeRef2 a = range.getAreaConst(i);
				read(range.getSheet(s), a.getRow1(), a.getCol1(), a.getRow2(), a.getCol2(), first);
				first = false;
			}
	}

	public void getCellFormats(Sheet sheet, int row1, int col1, int row2, int col2) throws CellException {
		read(sheet, row1, col1, row2, col2, true);
	}

	public void getCellFormats(Workbook book, int sheet1, int row1, int col1, int sheet2, int row2, int col2)
			throws CellException {
		// a sheet outside the book is refused as a bad row or column is (code 7), before any is read
		if (sheet1 < 0 || sheet2 >= book.getSheetCount())
			throw new ReferenceException(ReferenceException.eBadRC);
		// With sheet2 before sheet1, nothing is read and the earlier values stay.
		for (int s = sheet1; s <= sheet2; s++)
			read(book.getSheet(s), row1, col1, row2, col2, s == sheet1);
	}

	public void setCellFormats(CellAction action) throws CellException {
		Selection sel = action.getView().getSelection();
		for (action.start(); action.getNext(); )
			for (int i = 0; i < sel.getAreaCount(); i++) {
				RangeRef2 a = sel.getAreaConst(i);
				setCellFormats(action.m_sheet, a.getRow1(), a.getCol1(), a.getRow2(), a.getCol2());
			}
	}

	public void setCellFormats(RangeImpl range) throws CellException {
		for (int s = 0; s < range.getSheetCount(); s++)
			for (int i = 0; i < range.getAreaCount(); i++) {
				RangeRef2 a = range.getAreaConst(i);
				setCellFormats(range.getSheet(s), a.getRow1(), a.getCol1(), a.getRow2(), a.getCol2());
			}
	}

	public void setCellFormats(Workbook book, int sheet1, int row1, int col1, int sheet2, int row2, int col2)
			throws CellException {
		// a sheet outside the book is refused as a bad row or column is (code 7), before any changes
		if (sheet1 < 0 || sheet2 >= book.getSheetCount())
			throw new ReferenceException(ReferenceException.eBadRC);
		for (int s = sheet1; s <= sheet2; s++)
			setCellFormats(book.getSheet(s), row1, col1, row2, col2);
	}

	/**
	 * Writes the used properties into every cell of the range; borders go to the outer edges of the
	 * range and the inside borders to the edges between its cells. Whole rows or columns reach only
	 * the cells there, and give the format to their rows or columns for the cells entered there
	 * later.
	 */
	public void setCellFormats(Sheet sheet, int row1, int col1, int row2, int col2) throws CellException {
		CellRefUtil.checkRow(row1);
		CellRefUtil.checkRow(row2);
		CellRefUtil.checkCol(col1);
		CellRefUtil.checkCol(col2);
		// Nothing set means no change, though bad rows and columns still throw first.
		if (m_used == 0)
			return;
		// A whole column reaches only the last row in use, and at least row1. For example, a sheet
		// using rows 0 to 40 gives rows 0 to 40.
		int lastRow = row2 == RangeRef2.MAX_ROW ? Math.max(row1, sheet.getLastRow()) : row2;
		int lastCol = col2 == RangeRef2.MAX_COL ? Math.max(col1, sheet.getLastCol()) : col2;
		boolean cols = row1 == 0 && row2 == RangeRef2.MAX_ROW, rows = col1 == 0 && col2 == RangeRef2.MAX_COL;
		for (int r = row1; r <= lastRow; r++)
			for (int c = col1; c <= lastCol; c++) {
				// In whole rows or columns only existing cells change; later ones take the format
				// from the row or column info.
				if ((cols || rows) && sheet.getCell(r, c) == null)
					continue;
				Cell cell = sheet.newCell(r, c);
				cell.m_format = apply(sheet.getFormat(r, c), c == col1, c == col2, r == row1, r == row2);
				// a number format set now shows instead of the one an entry brought before
				if (isUsed(FormatImpl.eValueFormat))
					cell.m_valueFormatIndex[0] = -1;
				sheet.m_book.cellModified(r, c);
			}
		if (!cols && !rows)
			return;
		RowColInfoList list = cols ? sheet.m_colInfo : sheet.m_rowInfo;
		// formatted rows (columns) take the format in cells where they cross these, and the whole
		// sheet gives it to the formatted rows
		for (RowColInfo i = (cols ? sheet.m_rowInfo : sheet.m_colInfo).getFirst(); i != null; i = i.getNext())
			if (cols && rows && i.format != null)
				i.format = apply(i.format, true, true, false, false);
			else
				for (int k = i.firstRC; i.format != null && k <= i.lastRC; k++)
					for (int j = cols ? col1 : row1; j <= (cols ? col2 : row2); j++) {
						int r = cols ? k : j, c = cols ? j : k;
						sheet.newCell(r, c).m_format = apply(sheet.getFormat(r, c), c == col1, c == col2, r == row1, r == row2);
					}
		// base is the old format of the previous row or column, and f is its new format.
		FormatImpl base = null, f = null;
		for (int i = cols ? col1 : row1, first = i, end = cols ? col2 : row2; i <= end; i++) {
			RowColInfo info = list.find(i);
			FormatImpl was = info != null ? info.format : null;
			// neighbours with the same format before take the same one after
			if (f == null || was != base || i == first + 1 || i == end)
				f = apply(base = was, cols && i == first, cols && i == end, !cols && i == first, !cols && i == end);
			list.setFormat(i, i, f);
		}
	}

	// a copy of a cell's format (null: the default) with the used properties, the borders of the
	// edges on the range's outside (left, right, top, bottom) from its outer ones, else its inside ones
	private FormatImpl apply(FormatImpl format, boolean left, boolean right, boolean top, boolean bottom) {
		// A copy, so a format shared with other cells does not change.
		FormatImpl f = format != null ? format.copyFormat() : new FormatImpl();
		for (int p = 0; p < FormatImpl.eCount; p++)
			if (isUsed(p) && (p < FormatImpl.eLeft || p > FormatImpl.eBottomColor))
				f.set(p, m_values[p]);
		edge(f, FormatImpl.eLeft, left ? FormatImpl.eLeft : eVInside);
		edge(f, FormatImpl.eRight, right ? FormatImpl.eRight : eVInside);
		edge(f, FormatImpl.eTop, top ? FormatImpl.eTop : eHInside);
		edge(f, FormatImpl.eBottom, bottom ? FormatImpl.eBottom : eHInside);
		return f;
	}

	// one edge of a cell (style, and its color 4 properties on) from a property of the range
	private void edge(FormatImpl f, int cellProp, int prop) {
		// An outer style's color is 4 properties on, as eLeftColor is from eLeft; an inside
		// style's color is 2 on, as eHInsideColor is from eHInside.
		int colorProp = prop >= eHInside ? prop + 2 : prop + 4;
		if (isUsed(prop))
			f.set(cellProp, m_values[prop]);
		if (isUsed(colorProp))
			f.set(cellProp + 4, m_values[colorProp]);
	}

	private void read(Sheet sheet, int row1, int col1, int row2, int col2, boolean first) throws CellException {
		CellRefUtil.checkRow(row1);
		CellRefUtil.checkRow(row2);
		CellRefUtil.checkCol(col1);
		CellRefUtil.checkCol(col2);
		if (first) {
			m_book = sheet.m_book;
			Arrays.fill(m_values, null);
			// Everything counts as defined until two cells differ, and nothing counts as used.
			m_defined = -1L;
			m_used = 0;
		}
		// In the first area the first value of each property is taken as it is; later areas
		// compare against what came before.
		long seen = first ? 0 : -1L;
		int lastRow = sheet.getLastRow();
		for (int r = row1; r <= row2; r++) {
			// cells past the last ones in use have the format of their row and column only: a few of
			// them stand for all
			if (r > lastRow + 2 && r < row2)
				r = nextToRead(sheet.m_rowInfo, r, row2);
			RowImpl row = sheet.getRow(r);
			int lastCol = row != null ? row.getLastCol() : -1;
			for (int c = col1; c <= col2; c++) {
				if (c > lastCol + 2 && c < col2)
					c = nextToRead(sheet.m_colInfo, c, col2);
				FormatImpl f = sheet.getFormat(r, c);
				Cell cell = sheet.getCell(r, c);
				// a percent, a date or thousands typed give the cell the format it shows
				short vf = cell != null ? cell.getValueFormatIndex() : -1;
				for (int p = 0; p < FormatImpl.eCount; p++)
					if (p < FormatImpl.eLeft || p > FormatImpl.eBottomColor)
						seen = merge(seen, p, p == FormatImpl.eValueFormat && vf > 0 ? m_book.getValueFormat(vf) : value(f, p));
				// Only the first column's left edge is the outer left; the other cells' left edges
				// are the vertical inside, which stays defined only if all of them agree.
				seen = merge(seen, c == col1 ? FormatImpl.eLeft : eVInside, value(f, FormatImpl.eLeft));
				seen = merge(seen, c == col1 ? FormatImpl.eLeftColor : eVInsideColor, value(f, FormatImpl.eLeftColor));
				seen = merge(seen, c == col2 ? FormatImpl.eRight : eVInside, value(f, FormatImpl.eRight));
				seen = merge(seen, c == col2 ? FormatImpl.eRightColor : eVInsideColor, value(f, FormatImpl.eRightColor));
				seen = merge(seen, r == row1 ? FormatImpl.eTop : eHInside, value(f, FormatImpl.eTop));
				seen = merge(seen, r == row1 ? FormatImpl.eTopColor : eHInsideColor, value(f, FormatImpl.eTopColor));
				seen = merge(seen, r == row2 ? FormatImpl.eBottom : eHInside, value(f, FormatImpl.eBottom));
				seen = merge(seen, r == row2 ? FormatImpl.eBottomColor : eHInsideColor, value(f, FormatImpl.eBottomColor));
			}
		}
	}

	// the next row (column) from i on to read: i itself inside a formatted one, else the last one
	// before the next formatted one, or end
	private static int nextToRead(RowColInfoList list, int i, int end) {
		int next = end;
		for (RowColInfo info = list.getFirst(); info != null; info = info.getNext())
			if (info.format != null) {
				if (info.firstRC <= i && i <= info.lastRC)
					return i;
				if (info.firstRC > i && info.firstRC - 1 < next)
					next = info.firstRC - 1;
			}
		return next;
	}

	private long merge(long seen, int p, Object v) {
		long bit = 1L << p;
		// The first value seen is kept; a later one that differs makes the property undefined.
		if ((seen & bit) == 0)
			m_values[p] = v;
		else if (!Objects.equals(m_values[p], v))
			m_defined &= ~bit;
		return seen | bit;
	}

	// the value of a property in a cell format, the book's default when the cell has none
	private Object value(FormatImpl f, int p) {
		// Locked always comes from a present format, even when it holds no raw value.
		if (f != null && (p == FormatImpl.eLocked || f.getRaw(p) != null))
			return f.get(p);
		return defaultValue(p);
	}

	private Object defaultValue(int p) {
		if (p == FormatImpl.eFontName)
			return m_book.getDefaultFont().m_name;
		if (p == FormatImpl.eFontSize)
			return m_book.getDefaultFont().m_nHeight;
		// Inside styles default to a short 0 and their colors to an int 0.
		return p < FormatImpl.eCount ? FormatImpl.s_defaults[p] : p < eHInsideColor ? (Object) (short) 0 : (Object) 0;
	}

	// ---- the properties

	private Object get(int p) {
		return m_values[p] != null ? m_values[p] : defaultValue(p);
	}

	private void set(int p, Object v) {
		m_values[p] = v;
		// Setting a property makes it both defined and used.
		m_defined |= 1L << p;
		m_used |= 1L << p;
	}

	private boolean isUsed(int p) {
		return (m_used & (1L << p)) != 0;
	}

	private boolean bool(int p) {
		return (Boolean) get(p);
	}

	private short shortValue(int p) {
		return ((Number) get(p)).shortValue();
	}

	private int intValue(int p) {
		return ((Number) get(p)).intValue();
	}

	/** Clears every property: none is defined or used. */
	public void init() {
		Arrays.fill(m_values, null);
		m_defined = 0;
		m_used = 0;
	}

	/** Marks every defined property as used, so that setCellFormats writes them all. */
	public void useAllFormats() {
		m_used = m_defined;
	}

	/** Whether the range has mixed values of the property attr (a number of FormatImpl or eHInside...). */
	public boolean isUndefined(short attr) throws CellException {
		checkAttr(attr);
		return (m_defined & (1L << attr)) == 0;
	}

	public void setUndefined(short attr, boolean b) throws CellException {
		checkAttr(attr);
		if (b) {
			m_defined &= ~(1L << attr);
			// An undefined property is no longer used either, so setCellFormats leaves it out.
			m_used &= ~(1L << attr);
		} else {
			set(attr, get(attr));
		}
	}

	private static void checkAttr(short attr) throws CellException {
		if (attr < 0 || attr >= eCount)
			throw new ChartElement();
	}

	public void copy(ModelBounds src, CopyContext context) {
		// The array is copied, but the value objects in it are shared.
		System.arraycopy(src.m_values, 0, m_values, 0, eCount);
		m_defined = src.m_defined;
		m_used = src.m_used;
		m_book = src.m_book;
	}

	public Workbook getBook() {
		return m_book;
	}

	public CollationSpec getGroup() {
		return m_book.getGroup();
	}

	public CellAlignment align() {
		return m_align;
	}

	public CellAlignment getAlignFormat() {
		return m_align;
	}

	/** The number format part (custom format texts). */
	public ModelBounds number() {
		return this;
	}

	/** The font part (underline). */
	public ModelBounds getFontFormat() {
		return this;
	}

	// ---- font

	/** Writes the defined font properties into font. */
	public void getFont(CellFont font) {
		if (!isUndefinedBit(FormatImpl.eFontName))
			font.m_name = getFontName();
		if (!isUndefinedBit(FormatImpl.eFontSize))
			font.m_nHeight = intValue(FormatImpl.eFontSize);
		if (!isUndefinedBit(FormatImpl.eCharSet))
			font.m_iCharSet = getFontCharSet();
		if (!isUndefinedBit(FormatImpl.eBold))
			font.m_bBold = isFontBold();
		if (!isUndefinedBit(FormatImpl.eItalic))
			font.m_bItalic = isFontItalic();
		if (!isUndefinedBit(FormatImpl.eStrikeout))
			font.m_bStrikeout = isFontStrikeout();
		if (!isUndefinedBit(FormatImpl.eUnderline))
			font.m_bUnderline = shortValue(FormatImpl.eUnderline) != 0;
		if (!isUndefinedBit(FormatImpl.eFontColor))
			font.setColor(getFontColor());
	}

	private boolean isUndefinedBit(int p) {
		return (m_defined & (1L << p)) == 0;
	}

	public String getFontName() {
		return (String) get(FormatImpl.eFontName);
	}

	public void setFontName(String name) {
		set(FormatImpl.eFontName, name);
	}

	public int getFontCharSet() {
		return intValue(FormatImpl.eCharSet);
	}

	public void setFontCharSet(int charSet) {
		set(FormatImpl.eCharSet, charSet);
	}

	public double getFontSizeInPoints() {
		// 20 twips to the point; for example, 220 is 11.
		return intValue(FormatImpl.eFontSize) / 20.0;
	}

	/** The size from 1 to 409 points, in twips. */
	public void setFontSizeInPoints(double size) throws CellException {
		// Written with a negation so that NaN is refused too.
		if (!(size >= 1 && size <= 409))
			throw new ChartElement();
		set(FormatImpl.eFontSize, (int) Math.round(size * 20));
	}

	public boolean isFontBold() {
		return bool(FormatImpl.eBold);
	}

	public void setFontBold(boolean b) {
		set(FormatImpl.eBold, b);
	}

	public boolean isFontItalic() {
		return bool(FormatImpl.eItalic);
	}

	public void setFontItalic(boolean b) {
		set(FormatImpl.eItalic, b);
	}

	public boolean isFontStrikeout() {
		return bool(FormatImpl.eStrikeout);
	}

	public void setFontStrikeout(boolean b) {
		set(FormatImpl.eStrikeout, b);
	}

	public ColorRef getFontColor() {
		int rgb = intValue(FormatImpl.eFontColor);
		// The same value is used for both arguments.
		return new ColorRef(rgb, rgb);
	}

	public void setFontColor(ColorRef color) {
		set(FormatImpl.eFontColor, color.getRGB(m_book.getPalette()));
	}

	/** The underline: 0 none, 1 single, 2 double, 0x21 and 0x22 single and double accounting. */
	public Font.EUnderline getUnderline() {
		return new Font.EUnderline(shortValue(FormatImpl.eUnderline));
	}

	public void setUnderline(Font.EUnderline underline) {
		short u = underline.getValue();
		if (u != 0 && u != 1 && u != 2 && u != 0x21 && u != 0x22)
			throw new IllegalArgumentException("underline " + u);
		set(FormatImpl.eUnderline, u);
	}

	// ---- fill

	public short getPattern() {
		return shortValue(FormatImpl.ePattern);
	}

	/** The fill pattern from 0 (none) and 1 (solid) to 18. */
	public void setPattern(short pattern) {
		if (pattern < 0 || pattern > 18)
			throw new IllegalArgumentException("pattern " + pattern);
		set(FormatImpl.ePattern, pattern);
	}

	public ColorRef getPatternFG() {
		int rgb = intValue(FormatImpl.ePatternFG);
		return new ColorRef(rgb, rgb);
	}

	public void setPatternFG(ColorRef color) {
		set(FormatImpl.ePatternFG, color.getRGB(m_book.getPalette()));
	}

	public ColorRef getPatternBG() {
		int rgb = intValue(FormatImpl.ePatternBG);
		return new ColorRef(rgb, rgb);
	}

	public void setPatternBG(ColorRef color) {
		set(FormatImpl.ePatternBG, color.getRGB(m_book.getPalette()));
	}

	public boolean isPatternAuto() {
		return bool(FormatImpl.ePatternAuto);
	}

	public void setPatternAuto(boolean b) {
		set(FormatImpl.ePatternAuto, b);
	}

	// ---- alignment

	public short getHorizontalAlignment() {
		return shortValue(FormatImpl.eHAlign);
	}

	public void setHorizontalAlignment(short align) throws CellException {
		if (align < 0 || align > 6)
			throw new ChartElement();
		set(FormatImpl.eHAlign, align);
	}

	public short getVerticalAlignment() {
		return shortValue(FormatImpl.eVAlign);
	}

	public void setVerticalAlignment(short align) throws CellException {
		if (align < 0 || align > 3)
			throw new ChartElement();
		set(FormatImpl.eVAlign, align);
	}

	public boolean isWordWrap() {
		return bool(FormatImpl.eWrap);
	}

	public void setWordWrap(boolean b) {
		set(FormatImpl.eWrap, b);
	}

	public short getOrientation() {
		return shortValue(FormatImpl.eOrientation);
	}

	/** The rotation: -90 to 90 degrees, or 91 for letters stacked from top to bottom. */
	public void setOrientation(short orientation) throws CellException {
		if (orientation < -90 || orientation > 91)
			throw new ChartElement();
		set(FormatImpl.eOrientation, orientation);
	}

	int getIndent() {
		return intValue(FormatImpl.eIndent);
	}

	void setIndent(int indent) {
		if (indent < 0 || indent > 15)
			throw new IllegalArgumentException("indent " + indent);
		set(FormatImpl.eIndent, indent);
	}

	boolean isShrinkToFit() {
		return bool(FormatImpl.eShrink);
	}

	void setShrinkToFit(boolean b) {
		set(FormatImpl.eShrink, b);
	}

	public boolean isMergeCells() {
		return bool(FormatImpl.eMerge);
	}

	public void setMergeCells(boolean b) {
		set(FormatImpl.eMerge, b);
	}

	// ---- borders: styles 0 to 13 as in com.mirafen.CellFormat, colors 0xRRGGBB

	private short border(int p) {
		return shortValue(p);
	}

	private void setBorder(int p, short style) throws CellException {
		if (style < 0 || style > 13)
			throw new ChartElement();
		set(p, style);
	}

	public short getTopBorder() {
		return border(FormatImpl.eTop);
	}

	public void setTopBorder(short style) throws CellException {
		setBorder(FormatImpl.eTop, style);
	}

	public short getBottomBorder() {
		return border(FormatImpl.eBottom);
	}

	public void setBottomBorder(short style) throws CellException {
		setBorder(FormatImpl.eBottom, style);
	}

	public short getLeftBorder() {
		return border(FormatImpl.eLeft);
	}

	public void setLeftBorder(short style) throws CellException {
		setBorder(FormatImpl.eLeft, style);
	}

	public short getRightBorder() {
		return border(FormatImpl.eRight);
	}

	public void setRightBorder(short style) throws CellException {
		setBorder(FormatImpl.eRight, style);
	}

	public short getHorizontalInsideBorder() {
		return border(eHInside);
	}

	public void setHorizontalInsideBorder(short style) throws CellException {
		setBorder(eHInside, style);
	}

	public short getVerticalInsideBorder() {
		return border(eVInside);
	}

	public void setVerticalInsideBorder(short style) throws CellException {
		setBorder(eVInside, style);
	}

	public int getTopBorderColor() {
		return intValue(FormatImpl.eTopColor);
	}

	public void setTopBorderColor(int rgb) throws CellException {
		set(FormatImpl.eTopColor, rgb & 0xFFFFFF);
	}

	public int getBottomBorderColor() {
		return intValue(FormatImpl.eBottomColor);
	}

	public void setBottomBorderColor(int rgb) throws CellException {
		set(FormatImpl.eBottomColor, rgb & 0xFFFFFF);
	}

	public int getLeftBorderColor() {
		return intValue(FormatImpl.eLeftColor);
	}

	public void setLeftBorderColor(int rgb) {
		set(FormatImpl.eLeftColor, rgb & 0xFFFFFF);
	}

	public int getRightBorderColor() {
		return intValue(FormatImpl.eRightColor);
	}

	public void setRightBorderColor(int rgb) throws CellException {
		set(FormatImpl.eRightColor, rgb & 0xFFFFFF);
	}

	public int getHorizontalInsideBorderColor() {
		return intValue(eHInsideColor);
	}

	public void setHorizontalInsideBorderColor(int rgb) {
		set(eHInsideColor, rgb & 0xFFFFFF);
	}

	public int getVerticalInsideBorderColor() {
		return intValue(eVInsideColor);
	}

	public void setVerticalInsideBorderColor(int rgb) throws CellException {
		set(eVInsideColor, rgb & 0xFFFFFF);
	}

	// ---- protection

	public boolean isLocked() {
		return bool(FormatImpl.eLocked);
	}

	public void setLocked(boolean b) {
		set(FormatImpl.eLocked, b);
	}

	public boolean isHidden() {
		return bool(FormatImpl.eHidden);
	}

	public void setHidden(boolean b) {
		set(FormatImpl.eHidden, b);
	}

	// ---- number format

	private ValueFormat valueFormat() {
		ValueFormat vf = (ValueFormat) m_values[FormatImpl.eValueFormat];
		// With nothing set, the book's default format is used.
		return vf != null ? vf : m_book.getDefaultValueFormat();
	}

	public int getValueFormatType() {
		return valueFormat().getType();
	}

	public String getCustomFormat() {
		return valueFormat().getFormat();
	}

	public String getCustomFormatLocal() {
		return getCustomFormat();
	}

	/** Gives the cells the number format text, one of the book's or a new one. */
	public void setCustomFormat(String format) throws CellException {
		if (format == null || format.isEmpty())
			throw new ChartElement();
		ValueFormat vf;
		try {
			vf = new ValueFormat(format, ValueFormat.typeOf(format));
		} catch (RuntimeException e) {
			throw new ChartElement();
		}
		set(FormatImpl.eValueFormat, m_book.newValueFormat(vf));
	}

	/** Gives the cells the number format (the book's own equal one). */
	public void setValueFormat(ValueFormat vf) {
		set(FormatImpl.eValueFormat, m_book.newValueFormat(vf));
	}

	public void setCustomFormatLocal(String format) throws CellException {
		setCustomFormat(format);
	}

	// ---- validation, which comes with its own area

	/**
	 * Gives the cells the rule that entries into them must meet: a formula written for the cell
	 * (df1, df2) that must be true with the entry in the cell; null or empty takes the rule off.
	 */
	public void setValidationRule(Workbook book, String rule, int df1, int df2) throws CellException {
		if (rule != null && !rule.isEmpty())
			book.getCalcEngine().parse(rule, book.getSheet(0), df1, df2);
		set(FormatImpl.eValidationRule, rule == null || rule.isEmpty() ? null : new FormatImpl.ValidationRule(rule, df1, df2));
	}

	/** The message of an entry that breaks the rule. */
	public void setValidationText(String text) {
		set(FormatImpl.eValidationText, text);
	}
}
