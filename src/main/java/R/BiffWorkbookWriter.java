package R;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import app.chart.label.LabelContext;
import app.graphics.CellFont;
import app.graphics.ColorPalette;
import app.graphics.PatternBrush;
import app.graphics.RichText;
import app.graphics.WindowRect;
import app.props.AutoShape;
import app.props.ButtonControl;
import app.props.FormControl;
import app.props.Picture;
import io.RandomAccessOutput;
import io.SaveConfig;
import text.collation.CellValue;
import text.collation.ValueFormat;

import cfb.CompoundFile;

import com.mirafen.CellException;

import filter.AutoFilter;

import storage.Storage;

import style.CellAreaList;

/**
 * The Excel 97 (BIFF8) writer: the book's globals and each sheet as records of a "Workbook"
 * stream, which close puts into a compound file at the config's target.
 */
class BiffWorkbookWriter extends SheetWriterBase {
	/**
	 * The most data bytes one record holds; rec puts the rest into CONTINUE records.
	 */
	private static final int MAX_DATA = 8224;
	private final SaveConfig m_cfg;
	private final FormulaWriter m_formulas;
	private final Buf m_out = new Buf();
	// fonts: the key of each written FONT record, in the file's order (index 4 is skipped)
	private final ArrayList<String> m_fonts = new ArrayList<>();
	// cell XFs after the 16 style ones, by the format they were made from
	private final ArrayList<FormatImpl> m_xfs = new ArrayList<>();
	private final IdentityHashMap<FormatImpl, Integer> m_xfOf = new IdentityHashMap<>();
	// the formats made by format(e), by the cell's format and its entry's number format
	private final HashMap<List<Object>, FormatImpl> m_entryFormats = new HashMap<>();
	private final HashMap<String, Integer> m_numFormats = new HashMap<>();
	private final ArrayList<String> m_sst = new ArrayList<>();
	private final HashMap<String, Integer> m_sstIndex = new HashMap<>();
	private int m_sstTotal;
	private ColorPalette m_palette;
	// with a password: the cipher, and where the records it encrypts start (after FILEPASS)
	private EncryptionBase m_cipher;
	private int m_nEncryptFrom;
	// the shapes written of each sheet's drawing, and the pictures of the drawing group's BLIP store
	private final ArrayList<ArrayList<app.props.ShapeBase>> m_shapes = new ArrayList<>();
	private final ArrayList<byte[]> m_blips = new ArrayList<>();
	private final IdentityHashMap<ChartObject, Buf> m_charts = new IdentityHashMap<>();
	// the DVAL and DV records of each sheet (their references are named before the globals are written)
	private final ArrayList<Buf> m_validations = new ArrayList<>();
	// the NAME records of the autofilters' ranges that the book does not name itself
	private final ArrayList<Buf> m_filterNames = new ArrayList<>();

	BiffWorkbookWriter(Workbook model, SaveConfig cfg, SaveContext context) {
		super(model, context);
		m_cfg = cfg;
		m_formulas = context.getFormulaWriter();
	}

	/** Validates the pivot tables, then writes the book's records. */
	@Override
	public boolean write() throws Exception {
		// checkRecalc comes before any cell is written; collect must finish before writeGlobals,
		// since the globals list every font, XF, format, shared string and extern sheet that the
		// sheets use.
		boolean result = super.write();
		model.checkRecalc(); // the formulas' values go with them
		m_palette = model.getPalette();
		m_formulas.prepareAllTablesForWrite();
		collect();
		// Each BOUNDSHEET is written with a position of 0; set4 patches in the sheet's BOF offset
		// once that is known.
		int[] boundSheets = writeGlobals();
		for (int i = 0; i < model.getSheetCount(); i++) {
			m_out.set4(boundSheets[i], m_out.size());
			Buf chart = chartSheet(model.getSheet(i));
			if (chart != null) { // its BOF, its page setup, its records, a WINDOW2, its EOF
				// The first 20 bytes are the chart's BOF (a 4-byte header and 16 data bytes). Page
				// setup goes after it. chart.size() - 24 is everything between the BOF and the
				// chart's 4-byte EOF.
				m_out.write(chart.buffer(), 0, 20);
				pageSetup(model.getSheet(i).getPrintInfo());
				m_out.write(chart.buffer(), 20, chart.size() - 24);
				rec(0x23e, new Buf().w2(0).w2(0).w2(0).w4(64));
				eof();
			} else
				writeSheet(model.getSheet(i));
		}
		return result;
	}

	/** The substream of a chart sheet's chart; null for a sheet of cells. */
	private Buf chartSheet(Sheet sheet) {
		// Also null when the first shape is not a chart that collect put into m_charts; the sheet
		// is then written as cells.
		return sheet.isChartSheet() && sheet.getDrawingImpl().getShapeCount() > 0 ? m_charts.get(sheet.getDrawingImpl().getShapeImpl(0)) : null;
	}

	/** Puts the stream into a compound file at the target. */
	@Override
	public void close() throws Exception {
		// Runs over the finished stream in place, once every record is written and every
		// BOUNDSHEET is patched.
		if (m_cipher != null)
			encrypt();
		Storage root = CompoundFile.createStorage(m_cfg.getTarget(), 18);
		RandomAccessOutput stream = root.createStream("Workbook", 18);
		stream.write(m_out.buffer(), 0, m_out.size());
		stream.release();
		root.release();
	}

	// ---- what the records need: fonts, number formats, XFs and shared strings

	private void collect() throws Exception {
		CellFont def = model.getDefaultFont();
		for (int i = 0; i < 4; i++)
			m_fonts.add(fontKey(def.m_name, def.m_nHeight, false, false, 0, false, 0x7fff, def.m_iCharSet));
		// font() is not called for this null, so FONT records are numbered with a gap at 4.
		m_fonts.add(null);
		for (int i = 0; i < model.getValueFormatCount(); i++) {
			ValueFormat vf = model.getValueFormat(i);
			// Hidden formats and indexes 50 to 163 are left out. putIfAbsent keeps the first index
			// of a format text that appears twice.
			if (!vf.isHidden() && (i < 50 || i >= 164))
				m_numFormats.putIfAbsent(vf.getFormat(), i);
		}
		for (int s = 0; s < model.getSheetCount(); s++) {
			Sheet sheet = model.getSheet(s);
			// Only rows up to 65535 and columns up to 255 are written, here and in writeSheet.
			for (int r = 0, last = Math.min(sheet.getLastRow(), 65535); r <= last; r++) {
				RowImpl row = sheet.getRow(r);
				for (int c = 0, lastCol = row != null ? Math.min(row.getLastCol(), 255) : -1; c <= lastCol; c++) {
					EntryMover e = row.m_cells[c];
					if (e == null)
						continue;
					// Every XF is numbered here, before the globals are written; later calls only
					// hit the cache.
					xfIndex(format(sheet, r, c, e));
					// cells() writes LABELSST under the same test and looks the text up in
					// m_sstIndex, so the two must stay in step. A formula with text keeps its text
					// in a STRING record instead.
					if (type(e) == CellValue.eText && (formula(e) == null || m_formulas.encode(formula(e), sheet, r, c, false) == null))
						sstIndex(text(e));
				}
			}
			for (RowColInfo i = sheet.m_colInfo.getFirst(); i != null; i = i.next)
				xfIndex(i.format);
			for (RowColInfo i = sheet.m_rowInfo.getFirst(); i != null; i = i.next)
				xfIndex(i.format);
			ArrayList<app.props.ShapeBase> shapes = new ArrayList<>();
			for (int i = 0; sheet.hasDrawing() && i < sheet.getDrawingImpl().getShapeCount(); i++) {
				app.props.ShapeBase shape = sheet.getDrawingImpl().getShapeImpl(i);
				// Pictures with an image and charts with range data are always kept. Other shapes
				// are kept only when they are of type 1 or a form control, and objectType is not
				// negative.
				if (shape instanceof Picture && ((Picture) shape).hasImage())
					m_blips.add(((Picture) shape).getImage());
				else if (shape instanceof ChartObject && ((ChartObject) shape).isRangeData())
					m_charts.put((ChartObject) shape, chart((ChartObject) shape));
				else if (shape.m_eType != 1 && !(shape instanceof FormControl) || objectType(shape) < 0)
					continue;
				if (shape instanceof ComboBoxSupport) // its sheet joins the extern sheets
					m_formulas.addExternSheets(((ComboBoxSupport) shape).getModel().m_range);
				shapes.add(shape);
				// Only text boxes (OBJ 6) add fonts, and they must be known before the FONT
				// records are written.
				RichText t = objectType(shape) == 6 && shape.m_ct != null ? shape.m_ct.getMFText() : null;
				// f goes up to the run count itself: txoRuns uses font n for the text before the
				// first run.
				for (int f = 0; t != null && f <= (t.getTextRuns() != null ? t.getTextRuns().getNumFonts() : 0); f++)
					if (t.getFont(f) != null) // its fonts join the FONT records
						fontIndex(t.getFont(f));
			}
			// A chart sheet gets no drawing; its chart is written as the sheet's substream
			// instead.
			m_shapes.add(chartSheet(sheet) != null ? new ArrayList<>() : shapes);
			m_validations.add(validations(sheet));
			AutoFilter f = sheet.getAutoFilter();
			// A NAME is only made when the book has no _FilterDatabase for the sheet.
			if (f != null && model.findDefinedName("_FilterDatabase", sheet) == null) {
				Area a = f.getRange();
				// Quotes in the sheet name are doubled, rows are capped at 65535, and the
				// references become absolute: "A1:C10" becomes "$A$1:$C$10".
				byte[] rgce = m_formulas.encode(model.getCalcEngine().parse("'" + sheet.getName().replace("'", "''") + "'!"
						+ XlsxWriter.area(a.getRow1(), a.getCol1(), Math.min(a.getRow2(), 65535), a.getCol2()).replaceAll("([A-Z]+)(\\d+)", "\\$$1\\$$2"),
						sheet, 0, 0), sheet, 0, 0, true);
				// Flags 0x21 are hidden (1) and built-in (0x20), as name() sets them. The one-char
				// name "\r" stands for _FilterDatabase, and the sheet index starts at 1.
				m_filterNames.add(new Buf().w2(0x21).w1(0).w1(1).w2(rgce.length).w2(0).w2(s + 1).w4(0).chars("\r").w(rgce));
			}
		}
	}

	private static String fontKey(String name, int height, boolean bold, boolean italic, int underline, boolean strike,
			int color, int charSet) {
		// font() splits the key on the newlines and reads the fields in this order.
		return name + "\n" + height + "\n" + bold + "\n" + italic + "\n" + underline + "\n" + strike + "\n" + color + "\n" + charSet;
	}

	private int fontIndex(FormatImpl f) {
		CellFont def = model.getDefaultFont();
		Object name = f.get(FormatImpl.eFontName), size = f.get(FormatImpl.eFontSize);
		Object color = f.getRaw(FormatImpl.eFontColor);
		// No colour, or black in the low 24 bits, is written as 0x7fff, the value the default
		// fonts get.
		int icv = color == null || (((Number) color).intValue() & 0xffffff) == 0 ? 0x7fff
				: m_palette.asPaletteIndex(((Number) color).intValue());
		return fontIndex(fontKey(name != null ? name.toString() : def.m_name, size != null ? ((Number) size).intValue() : def.m_nHeight,
				f.getBool(FormatImpl.eBold), f.getBool(FormatImpl.eItalic), f.getInt(FormatImpl.eUnderline),
				f.getBool(FormatImpl.eStrikeout), icv, f.getRaw(FormatImpl.eCharSet) != null ? f.getInt(FormatImpl.eCharSet) : def.m_iCharSet));
	}

	/** The FONT of a run of a text box's text. */
	private int fontIndex(CellFont f) {
		int rgb = f.getColor().getRGB(m_palette) & 0xffffff;
		return fontIndex(fontKey(f.m_name, f.m_nHeight, f.m_bBold, f.m_bItalic, f.m_bUnderline ? 1 : 0, f.m_bStrikeout,
				rgb == 0 ? 0x7fff : m_palette.asPaletteIndex(rgb), f.m_iCharSet));
	}

	private int fontIndex(String key) {
		int i = m_fonts.indexOf(key);
		if (i < 0) {
			m_fonts.add(key);
			i = m_fonts.size() - 1;
		}
		return i;
	}

	private int numFormatIndex(ValueFormat vf) {
		if (vf == null)
			return 0;
		Integer i = m_numFormats.get(vf.getFormat());
		if (i == null) {
			// New formats are numbered past the highest index in use, from 164 up: with 164 and
			// 170 taken, the next is 171.
			int next = 164;
			for (int n : m_numFormats.values())
				next = Math.max(next, n + 1);
			m_numFormats.put(vf.getFormat(), i = next);
		}
		return i;
	}

	/** The format of a cell's XF: its own, else its row's or column's, with the built-in number format its entry gave (12%, 1,234.5, a date) in it. */
	private FormatImpl format(Sheet sheet, int r, int c, EntryMover e) {
		// Only Cell entries carry a value format index; -1 for the others.
		int i = e instanceof Cell ? ((Cell) e).getValueFormatIndex() : -1;
		return model.entryFormat(sheet.getFormat(r, c), i, m_entryFormats);
	}

	/** The XF of a format: 15 (the default) for none, else the cell XF made from its properties. */
	private int xfIndex(FormatImpl f) {
		// 15 is the last of the 16 XFs written before the cell XFs.
		if (f == null)
			return 15;
		Integer known = m_xfOf.get(f);
		if (known != null)
			return known;
		int xf = 16;
		// Looked up first by identity; formats that are sameAs share one XF.
		while (xf - 16 < m_xfs.size() && !m_xfs.get(xf - 16).sameAs(f))
			xf++;
		// A new XF brings in its font and number format, so both are written with the globals.
		if (xf - 16 == m_xfs.size()) {
			m_xfs.add(f);
			fontIndex(f);
			numFormatIndex(f.getValueFormat());
		}
		m_xfOf.put(f, xf);
		return xf;
	}

	private int sstIndex(String s) {
		// Counts every use, repeats included; m_sst keeps each text once. SST's header needs both
		// counts.
		m_sstTotal++;
		Integer i = m_sstIndex.get(s);
		if (i == null) {
			m_sstIndex.put(s, i = m_sst.size());
			m_sst.add(s);
		}
		return i;
	}

	// ---- the cells' entries, plain or cells

	private static byte type(EntryMover e) {
		return e instanceof Cell ? ((Cell) e).m_value.m_eType : e.m_eType;
	}

	private static double number(EntryMover e) {
		return e instanceof Cell ? ((Cell) e).m_value.m_nNumber : e.m_nNumber;
	}

	private static String text(EntryMover e) {
		if (e instanceof Cell)
			return ((Cell) e).m_value.m_text == null ? "" : ((Cell) e).m_value.m_text;
		return e.m_text == null ? "" : e.m_text.toString();
	}

	private static Formula formula(EntryMover e) {
		return e instanceof Cell ? ((Cell) e).m_formula : e.getFormula();
	}

	// ---- globals

	private int[] writeGlobals() throws Exception {
		bof(0x0005);
		if (m_cfg.getPassword() != null) {
			m_cipher = new EncryptionBase(model.getGroup(), 8, (short) 0, m_out.size() + 4, m_cfg.getPassword());
			byte[] filePass = new byte[54];
			Buf b = new Buf();
			b.write(filePass, 0, m_cipher.getFILEPASS(filePass, 0));
			rec(0x2f, b); // FILEPASS
			// Encryption starts after FILEPASS, so BOF and FILEPASS stay plain.
			m_nEncryptFrom = m_out.size();
		}
		rec(0x42, new Buf().w2(1200)); // CODEPAGE
		if ((model.protectionFlags & 0x40000000) != 0)
			rec(0x19, new Buf().w2(1));
		if ((model.protectionFlags & 0x80000000) != 0)
			rec(0x12, new Buf().w2(1));
		if (model.passwordHash != 0)
			rec(0x13, new Buf().w2(model.passwordHash));
		BookWindow w = model.getSaveWindow();
		WindowRect r = w.getWindowRect();
		boolean sized = r.width > 0 && r.height > 0; // else the size Excel gives a new book
		// The tab ratio is written in thousandths: 0.6 becomes 600.
		rec(0x3d, new Buf().w2(sized ? r.x : 360).w2(sized ? r.y : 270).w2(sized ? r.width : 14940).w2(sized ? r.height : 9150)
				.w2((w.m_showHScrollbar != 0 ? 8 : 0) | (w.m_showVScrollbar != 0 ? 0x10 : 0) | (w.getShowTabs() != 0 ? 0x20 : 0))
				.w2(w.getActiveSheetIndex()).w2(w.getFirstShownSheetTab()).w2(Math.max(1, w.getSelectedSheetCount()))
				.w2((int) Math.round(w.getSheetTabRatio() * 1000))); // WINDOW1
		rec(0x22, new Buf().w2(0)); // DATEMODE
		// 0 when values are kept as displayed.
		rec(0x0e, new Buf().w2(model.m_bPrecisionAsDisplayed ? 0 : 1)); // PRECISION
		// Skips the null at index 4.
		for (int i = 0; i < m_fonts.size(); i++)
			if (m_fonts.get(i) != null)
				font(m_fonts.get(i));
		// Only indexes 164 and up, 5 to 8 and 41 to 44 get a FORMAT record, in the map's order
		// rather than by index.
		for (Map.Entry<String, Integer> e : m_numFormats.entrySet())
			if (e.getValue() >= 164 || e.getValue() >= 5 && e.getValue() <= 8 || e.getValue() >= 41 && e.getValue() <= 44) {
				Buf b = new Buf().w2(e.getValue());
				b.str16(e.getKey());
				rec(0x41e, b); // FORMAT
			}
		for (int i = 0; i < 16; i++) // the style XFs, then the default cell XF
			rec(0xe0, new Buf().w2(0).w2(0).w2(i < 15 ? 0xfff5 : 0x0001).w2(0x20).w2(i < 15 && i > 0 ? 0xf400 : 0).w2(0).w2(0).w4(0)
					.w2(0x20c0));
		for (FormatImpl f : m_xfs)
			xf(f);
		rec(0x293, new Buf().w2(0x8000).w1(0).w1(0xff)); // STYLE Normal
		Buf pal = new Buf().w2(56);
		// Palette entries 8 to 63, 56 colours: red, green, blue and a pad byte each.
		for (int i = 8; i < 64; i++) {
			int rgb = m_palette.getRGB(i);
			pal.w1(rgb >> 16).w1(rgb >> 8).w1(rgb).w1(0);
		}
		rec(0x92, pal); // PALETTE
		int[] positions = new int[model.getSheetCount()];
		for (int i = 0; i < positions.length; i++) {
			Sheet sheet = model.getSheet(i);
			// The offset of the BOUNDSHEET's first data field, just past the 4-byte header;
			// write() patches it.
			positions[i] = m_out.size() + 4;
			// Visibility takes the low 2 bits; type 2 for a chart sheet.
			Buf b = new Buf().w4(0).w1(sheet.visibility & 3).w1(chartSheet(sheet) != null ? 2 : 0);
			b.str8(sheet.getName());
			rec(0x85, b); // BOUNDSHEET
		}
		ArrayList<Sheet> extern = m_formulas.getExternSheets();
		// SUPBOOK and EXTERNSHEET are only written when formulas use other sheets or the book has
		// names.
		if (!extern.isEmpty() || model.getDefinedNameCount() > 0) {
			rec(0x1ae, new Buf().w2(model.getSheetCount()).w2(0x0401)); // SUPBOOK of this book
			Buf b = new Buf().w2(extern.size());
			for (Sheet s : extern) {
				int index = sheetIndex(s);
				// Each entry refers to SUPBOOK 0, with the same first and last sheet.
				b.w2(0).w2(index).w2(index);
			}
			rec(0x17, b); // EXTERNSHEET
		}
		for (int i = 0; i < model.getDefinedNameCount(); i++)
			name(model.getDefinedName(i));
		for (Buf b : m_filterNames)
			rec(0x18, b); // NAME _FilterDatabase
		drawingGroup();
		sst();
		eof();
		return positions;
	}

	private int sheetIndex(Sheet s) {
		for (int i = 0; i < model.getSheetCount(); i++)
			if (model.getSheet(i) == s)
				return i;
		// 0xffff for a sheet that is not in the book.
		return 0xffff;
	}

	private void bof(int type) {
		rec(0x809, new Buf().w2(0x0600).w2(type).w2(0x0dbb).w2(0x07cc).w4(0x000100c1).w4(0x00000006));
	}

	private void eof() {
		rec(0x0a, new Buf());
	}

	private void font(String key) {
		String[] k = key.split("\n", -1);
		// Key fields: 0 name, 1 height, 2 bold, 3 italic, 4 underline, 5 strikeout, 6 colour, 7
		// charset. Italic is 2, strikeout 8, and bold is weight 700 against 400.
		int attributes = (Boolean.parseBoolean(k[3]) ? 2 : 0) | (Boolean.parseBoolean(k[5]) ? 8 : 0);
		Buf b = new Buf().w2(Integer.parseInt(k[1])).w2(attributes).w2(Integer.parseInt(k[6]))
				.w2(Boolean.parseBoolean(k[2]) ? 700 : 400).w2(0).w1(Integer.parseInt(k[4])).w1(0)
				.w1(Integer.parseInt(k[7])).w1(0);
		b.str8(k[0]);
		rec(0x31, b);
	}

	static int rotation(int r) {
		// 91 becomes 255; a negative angle becomes 90 - r, so -45 gives 135; others are kept.
		return r == 91 ? 255 : r < 0 ? 90 - r : r;
	}

	private int color(FormatImpl f, int prop) {
		return m_palette.asPaletteIndex(f.getInt(prop));
	}

	private void xf(FormatImpl f) {
		int pattern = f.getInt(FormatImpl.ePattern);
		int prot = (f.m_bLocked ? 1 : 0) | (f.getBool(FormatImpl.eHidden) ? 2 : 0);
		// Horizontal in bits 0-2, wrap in bit 3, vertical in bits 4-6, rotation from bit 8.
		int align = (f.getInt(FormatImpl.eHAlign) & 7) | (f.getBool(FormatImpl.eWrap) ? 8 : 0)
				| (f.getInt(FormatImpl.eVAlign) & 7) << 4 | rotation(f.getInt(FormatImpl.eOrientation)) << 8;
		// Indent takes 4 bits, shrink is 0x10; 0xfc00 is always set.
		int text = (f.getInt(FormatImpl.eIndent) & 15) | (f.getBool(FormatImpl.eShrink) ? 0x10 : 0) | 0xfc00;
		int[] styles = { f.getInt(FormatImpl.eLeft), f.getInt(FormatImpl.eRight), f.getInt(FormatImpl.eTop),
				f.getInt(FormatImpl.eBottom) };
		int[] colors = new int[4];
		for (int i = 0; i < 4; i++)
			colors[i] = styles[i] == 0 ? 0 : color(f, FormatImpl.eLeftColor + i);
		int fg = color(f, FormatImpl.ePatternFG), bg = color(f, FormatImpl.ePatternBG);
		// With no pattern the colours are fixed at 64 and 65; for a pattern fill the two are
		// swapped as written.
		if (pattern == 0) {
			fg = 64;
			bg = 65;
		} else if (PatternBrush.isPattern(pattern)) {
			int t = fg;
			fg = bg;
			bg = t;
		}
		// Border styles take a nibble each (left, right, top, bottom). Colours take 7 bits each,
		// and the pattern starts at bit 26.
		rec(0xe0, new Buf().w2(fontIndex(f)).w2(numFormatIndex(f.getValueFormat())).w2(prot).w2(align).w2(text)
				.w2(styles[0] | styles[1] << 4 | styles[2] << 8 | styles[3] << 12).w2(colors[0] | colors[1] << 7)
				.w4(colors[2] | colors[3] << 7 | pattern << 26).w2(fg | bg << 7));
	}

	private void name(DefinedName n) {
		String text = n.getNameDirect() == null ? "" : n.getNameDirect();
		// A name whose formula cannot be encoded is written with an empty formula.
		byte[] rgce = n.getFormula() == null ? new byte[0] : m_formulas.encode(n.getFormula(), n.m_sheet, 0, 0, true);
		if (rgce == null)
			rgce = new byte[0];
		// The sheet index is 1-based; 0 for a name of the whole book.
		Buf b = new Buf().w2((n.hidden ? 1 : 0) | (n.builtIn ? 0x20 : 0)).w1(0).w1(text.length()).w2(rgce.length).w2(0)
				.w2(n.m_sheet == null ? 0 : sheetIndex(n.m_sheet) + 1).w4(0);
		b.chars(text);
		b.write(rgce, 0, rgce.length);
		rec(0x18, b);
	}

	/** The shared strings, split over CONTINUE records with each piece of a string flagged again. */
	private void sst() {
		// EXTSST starts with 8, the number of strings per bucket.
		Buf ext = new Buf().w2(8);
		ArrayList<Buf> records = new ArrayList<>();
		// The SST header: total uses, then distinct strings.
		Buf cur = new Buf().w4(m_sstTotal).w4(m_sst.size());
		// base tracks m_out offsets, which the EXTSST buckets need.
		int base = m_out.size(); // where the header of the record in cur goes
		for (int i = 0; i < m_sst.size(); i++) {
			String s = m_sst.get(i);
			boolean wide = false;
			for (int k = 0; k < s.length(); k++)
				wide |= s.charAt(k) > 255;
			// A string's 3-byte header and its first char must fit in one record, else a new
			// CONTINUE starts.
			if (cur.size() + 3 + (wide ? 2 : 1) > MAX_DATA) { // the header and a char go together
				base += 4 + cur.size();
				records.add(cur);
				cur = new Buf();
			}
			// Every 8th string gets a bucket: its stream offset, and its offset within the record
			// counting the 4-byte header.
			if (i % 8 == 0)
				ext.w4(base + 4 + cur.size()).w2(4 + cur.size()).w2(0); // EXTSST bucket
			cur.w2(s.length()).w1(wide ? 1 : 0);
			for (int k = 0; k < s.length(); ) {
				// Room counted in chars. A wide string with 1 byte left has room 0 and goes on in
				// a new record, starting with its flags byte again.
				int room = (MAX_DATA - cur.size()) / (wide ? 2 : 1);
				if (room <= 0) {
					base += 4 + cur.size();
					records.add(cur);
					cur = new Buf().w1(wide ? 1 : 0);
					continue;
				}
				for (int end = Math.min(s.length(), k + room); k < end; k++) {
					cur.w1(s.charAt(k));
					if (wide)
						cur.w1(s.charAt(k) >> 8);
				}
			}
		}
		records.add(cur);
		// rawRec, not rec: the pieces are at most MAX_DATA already, split where strings allow; rec
		// would split anywhere.
		for (int i = 0; i < records.size(); i++)
			rawRec(i == 0 ? 0xfc : 0x3c, records.get(i));
		rec(0xff, ext);
	}

	// ---- a sheet

	private void writeSheet(Sheet sheet) throws Exception {
		bof(0x0010);
		// The calculation settings go into the first sheet only.
		if (sheet == model.getSheet(0)) {
			rec(0x0d, new Buf().w2(model.autoCalc ? 1 : 0)); // CALCMODE
			rec(0x0c, new Buf().w2(model.m_nMaxIterations)); // CALCCOUNT
			rec(0x0f, new Buf().w2(1)); // REFMODE
			rec(0x11, new Buf().w2(model.m_bIteration ? 1 : 0)); // ITERATION
			rec(0x10, new Buf().w8(model.m_nMaxChange)); // DELTA
			rec(0x5f, new Buf().w2(model.saveRecalc ? 1 : 0)); // SAVERECALC
		}
		PrintInfo pi = sheet.getPrintInfo();
		rec(0x2a, new Buf().w2(pi.isShowRowHeading() ? 1 : 0)); // PRINTHEADERS
		rec(0x2b, new Buf().w2(pi.isShowGridLines() ? 1 : 0)); // PRINTGRIDLINES
		RowColInfoList rows = sheet.m_rowInfo, cols = sheet.m_colInfo;
		rec(0x225, new Buf().w2(rows.defaultOption ? 0 : 1).w2(rows.defaultSize)); // DEFAULTROWHEIGHT
		rec(0x81, new Buf().w2(0x0401 | (rows.m_summaryBeforeDetail ? 0 : 0x40) | (cols.m_summaryBeforeDetail ? 0 : 0x80)
				| (pi.isFitToPage() ? 0x100 : 0))); // WSBOOL
		pageSetup(pi);
		if (sheet.isProtected) {
			rec(0x12, new Buf().w2(1));
			if (sheet.passwordHash != 0)
				rec(0x13, new Buf().w2(sheet.passwordHash));
		}
		// The width in 1/256 chars, rounded: 2340 / 256 gives 9.
		rec(0x55, new Buf().w2(Math.max(0, Math.round(cols.defaultSize / 256f)))); // DEFCOLWIDTH
		rec(0x99, new Buf().w2(cols.defaultSize)); // STANDARDWIDTH
		// Only runs starting within column 255 are written, with their end capped there.
		for (RowColInfo i = cols.getFirst(); i != null && i.firstRC <= 255; i = i.next)
			rec(0x7d, new Buf().w2(i.firstRC).w2(Math.min(i.lastRC, 255)).w2(i.size).w2(xfIndex(i.format))
					.w2((i.hidden ? 1 : 0) | (i.outlineLevel & 7) << 8 | (i.collapsed ? 0x1000 : 0)).w2(0)); // COLINFO
		if (sheet.getAutoFilter() != null)
			autoFilter(sheet.getAutoFilter());
		// firstRow is the first row with cells, and firstCol the smallest first cell; a sheet with
		// no cells gets all zeros.
		int lastRow = Math.min(sheet.getLastRow(), 65535), firstRow = -1, lastCol = -1, firstCol = 256;
		for (int r = 0; r <= lastRow; r++) {
			RowImpl row = sheet.getRow(r);
			int c = row != null ? Math.min(row.getLastCol(), 255) : -1;
			if (c >= 0) {
				firstRow = firstRow < 0 ? r : firstRow;
				lastCol = Math.max(lastCol, c);
				for (int k = 0; k <= c; k++)
					if (row.m_cells[k] != null) {
						firstCol = Math.min(firstCol, k);
						break;
					}
			}
		}
		// The last row and column are written one past the end.
		rec(0x200, new Buf().w4(Math.max(firstRow, 0)).w4(firstRow < 0 ? 0 : lastRow + 1).w2(firstCol > 255 ? 0 : firstCol)
				.w2(lastCol + 1).w2(0)); // DIMENSIONS
		// Blocks of 32 rows: their ROW records, then their cells. Blocks go up to the last row
		// with cells or the end of a row size run.
		for (int block = 0; block <= Math.max(lastRow, rowInfoEnd(rows)); block += 32) {
			int end = Math.min(block + 31, 65535);
			for (int r = block; r <= end; r++)
				rowRecord(sheet, r);
			for (int r = block; r <= Math.min(end, lastRow); r++)
				cells(sheet, r);
		}
		drawing(sheet);
		window2(sheet);
		merged(sheet);
		hyperlinks(sheet);
		m_out.w(m_validations.get(sheetIndex(sheet)).toByteArray());
		eof();
	}

	/** HEADER, FOOTER, the centring, the margins and SETUP of a sheet or a chart sheet. */
	private void pageSetup(PrintInfo pi) {
		rec(0x14, pi.getHeader() == null || pi.getHeader().isEmpty() ? new Buf() : new Buf().str16(pi.getHeader()));
		rec(0x15, pi.getFooter() == null || pi.getFooter().isEmpty() ? new Buf() : new Buf().str16(pi.getFooter()));
		rec(0x83, new Buf().w2(pi.isHCenter() ? 1 : 0));
		rec(0x84, new Buf().w2(pi.isVCenter() ? 1 : 0));
		rec(0x26, new Buf().w8(pi.getLeftMargin()));
		rec(0x27, new Buf().w8(pi.getRightMargin()));
		rec(0x28, new Buf().w8(pi.getTopMargin()));
		rec(0x29, new Buf().w8(pi.getBottomMargin()));
		rec(0xa1, new Buf().w2(pi.getPaperSize()).w2(pi.getScale()).w2(pi.getStartPageNumber()).w2(pi.getFitWidth())
				.w2(pi.getFitHeight())
				.w2((pi.isLeftToRight() ? 1 : 0) | (pi.isLandscape() ? 0 : 2) | (pi.isNoColor() ? 8 : 0)
						| (pi.isAutoPageNumbering() ? 0 : 0x80))
				.w2(pi.getHorizontalResolution()).w2(pi.getVerticalResolution()).w8(pi.getHeaderMargin())
				.w8(pi.getFooterMargin()).w2(pi.getCopies())); // SETUP
	}

	// the last row that a run of row sizes ending within the file's rows covers
	private static int rowInfoEnd(RowColInfoList rows) {
		int end = -1;
		// Runs reaching row 65535 do not count, so they alone never carry the blocks to the last
		// row.
		for (RowColInfo i = rows.getFirst(); i != null && i.firstRC <= 65535; i = i.next)
			if (i.lastRC < 65535)
				end = Math.max(end, i.lastRC);
		return end;
	}

	private void rowRecord(Sheet sheet, int r) {
		// Rows past the last row can only come from size runs.
		RowImpl row = r <= sheet.getLastRow() ? sheet.getRow(r) : null;
		RowColInfo info = sheet.m_rowInfo.find(r);
		int lastCol = row != null ? Math.min(row.getLastCol(), 255) : -1;
		// No cells and no size info: no ROW record.
		if (lastCol < 0 && info == null)
			return;
		int firstCol = 0;
		while (firstCol < lastCol && row.m_cells[firstCol] == null)
			firstCol++;
		int height = info != null ? info.size : sheet.m_rowInfo.defaultSize;
		int flags = 0x100;
		if (info != null) {
			// 0x100 is always set. Then the outline level in bits 0-2, collapsed 0x10, hidden 0x20
			// and manual 0x40. A row format adds 0x80, with its XF from bit 16.
			flags |= (info.outlineLevel & 7) | (info.collapsed ? 0x10 : 0) | (info.hidden ? 0x20 : 0) | (info.manual ? 0x40 : 0);
			if (info.format != null)
				flags |= 0x80 | xfIndex(info.format) << 16;
		}
		// The height is kept to 15 bits.
		rec(0x208, new Buf().w2(r).w2(lastCol < 0 ? 0 : firstCol).w2(lastCol + 1).w2(height & 0x7fff).w2(0).w2(0)
				.w4(flags));
	}

	private void cells(Sheet sheet, int r) {
		RowImpl row = sheet.getRow(r);
		int lastCol = row != null ? Math.min(row.getLastCol(), 255) : -1;
		for (int c = 0; c <= lastCol; c++) {
			EntryMover e = row.m_cells[c];
			if (e == null)
				continue;
			int xf = xfIndex(format(sheet, r, c, e));
			Formula f = formula(e);
			byte type = type(e);
			// A formula that cannot be encoded falls through to a plain value record with its
			// cached value.
			byte[] rgce = f != null ? m_formulas.encode(f, sheet, r, c, false) : null;
			if (rgce != null) {
				Buf b = new Buf().w2(r).w2(c).w2(xf);
				switch (type) {
				case CellValue.eNumber:
					b.w8(number(e));
					break;
				case CellValue.eText:
					// A text result writes 0 and a STRING record next, or 3 for empty text, which
					// gets no STRING.
					b.w1(text(e).isEmpty() ? 3 : 0).w1(0).w4(0).w2(0xffff);
					break;
				case CellValue.eLogical:
				case CellValue.eError:
					b.w1(type == CellValue.eLogical ? 1 : 2).w1(0).w1((int) number(e)).w1(0).w2(0).w2(0xffff);
					break;
				default:
					b.w1(3).w1(0).w4(0).w2(0xffff);
				}
				b.w2(0).w4(0).w2(rgce.length);
				b.write(rgce, 0, rgce.length);
				rec(0x06, b); // FORMULA
				if (type == CellValue.eText && !text(e).isEmpty())
					rec(0x207, new Buf().str16(text(e))); // STRING
				continue;
			}
			switch (type) {
			case CellValue.eNumber:
				rec(0x203, new Buf().w2(r).w2(c).w2(xf).w8(number(e))); // NUMBER
				break;
			case CellValue.eText:
				// Found because collect added the text under the same test.
				rec(0xfd, new Buf().w2(r).w2(c).w2(xf).w4(m_sstIndex.get(text(e)))); // LABELSST
				break;
			case CellValue.eLogical:
			case CellValue.eError:
				rec(0x205, new Buf().w2(r).w2(c).w2(xf).w1((int) number(e)).w1(type == CellValue.eError ? 1 : 0)); // BOOLERR
				break;
			default:
				rec(0x201, new Buf().w2(r).w2(c).w2(xf)); // BLANK
			}
		}
	}

	private void window2(Sheet sheet) {
		SheetViewInfo v = sheet.getViewInfo(model.getSaveWindow());
		// Frozen only with a split on at least one side.
		boolean frozen = v.isFrozenPanes() && (v.getSplitX() > 0 || v.getSplitY() > 0);
		boolean active = model.getSaveWindow().getActiveSheetIndex() == sheetIndex(sheet);
		// 0x20 and 0x80 are always set. The active sheet is also marked selected.
		int flags = (v.isShowFormulas() ? 1 : 0) | (v.isShowGridLines() ? 2 : 0)
				| (v.isShowRowHeading() || v.isShowColHeading() ? 4 : 0) | (frozen ? 0x108 : 0)
				| (v.isShowZeroValues() ? 0x10 : 0) | 0x20 | 0x80 | (v.isSelected() || active ? 0x200 : 0)
				| (active ? 0x400 : 0);
		int top = frozen ? v.getTopRowInUpperPane() : v.getTopRowInActivePane();
		int left = frozen ? v.getLeftColInLeftPane() : v.getLeftColInActivePane();
		rec(0x23e, new Buf().w2(flags).w2(Math.min(top, 65535)).w2(Math.min(left, 255)).w4(0x40).w2(0).w2(0).w4(0));
		// SCL only for a zoom other than 100, written as scale / 100.
		if (v.getScale() > 0 && v.getScale() != 100)
			rec(0xa0, new Buf().w2(v.getScale()).w2(100)); // SCL
		int pane = 3;
		if (frozen) {
			// Pane 3 when not frozen. Frozen: 0 for both splits, 2 for rows only, 1 for columns
			// only. SELECTION uses the same pane.
			pane = v.getSplitX() > 0 && v.getSplitY() > 0 ? 0 : v.getSplitY() > 0 ? 2 : 1;
			rec(0x41, new Buf().w2(v.getSplitX()).w2(v.getSplitY()).w2(Math.min(v.getTopRowInActivePane(), 65535))
					.w2(Math.min(v.getLeftColInActivePane(), 255)).w2(pane)); // PANE
		}
		Selection s = v.getSelection();
		int row = Math.min(s.getActiveRow(), 65535), col = Math.min(s.getActiveCol(), 255);
		// The selection is only the active cell, as one range.
		rec(0x1d, new Buf().w1(pane).w2(row).w2(col).w2(0).w2(1).w2(row).w2(row).w1(col).w1(col)); // SELECTION
	}

	/**
	 * The merged areas: those of the sheet's list, then blocks of cells whose format says merged
	 * that no listed area covers (a block grows right, then down while whole rows of it are merged).
	 */
	private void merged(Sheet sheet) {
		ArrayList<Area> areas = new ArrayList<>();
		// Listed areas that go past row 65535 or column 255 are dropped.
		for (CellAreaList.Iterator it = sheet.getMergedCellsIterator(); it.next(); )
			if (it.get().getRow2() <= 65535 && it.get().getCol2() <= 255)
				areas.add(it.get());
		for (int r = 0, last = Math.min(sheet.getLastRow(), 65535); r <= last; r++)
			for (int c = 0; c <= 255; c++)
				if (merged(sheet, r, c, areas)) {
					int c2 = c, r2 = r;
					// Grows right over merged cells that no area covers yet.
					while (c2 < 255 && merged(sheet, r, c2 + 1, areas))
						c2++;
					// Then down while every cell of the next row from c to c2 is merged: merged
					// flags on B2:C3 give rows 1..2, cols 1..2.
					for (boolean all = true; all && r2 < last; ) {
						for (int k = c; all && k <= c2; k++)
							all = merged(sheet, r2 + 1, k, areas);
						if (all)
							r2++;
					}
					// A single cell is not written as an area.
					if (r2 > r || c2 > c)
						areas.add(new Area(r, c, r2, c2));
					// Skips the block's cells in this row; its later rows are covered by the added
					// area.
					c = c2;
				}
		// At most 1026 areas a record: 2 + 1026 * 8 = 8210 bytes, within MAX_DATA.
		for (int i = 0; i < areas.size(); i += 1026) {
			int n = Math.min(1026, areas.size() - i);
			Buf b = new Buf().w2(n);
			for (int k = i; k < i + n; k++) {
				Area a = areas.get(k);
				b.w2(a.getRow1()).w2(a.getRow2()).w2(a.getCol1()).w2(a.getCol2());
			}
			rec(0xe5, b); // MERGEDCELLS
		}
	}

	// whether the cell's format says merged and no area covers it yet
	private static boolean merged(Sheet sheet, int r, int c, ArrayList<Area> areas) {
		RowImpl row = sheet.getRow(r);
		EntryMover e = row != null ? row.getCell(c) : null;
		if (e == null || e.m_format == null || !e.m_format.m_bMergeCells)
			return false;
		for (Area a : areas)
			if (a.getRow1() <= r && r <= a.getRow2() && a.getCol1() <= c && c <= a.getCol2())
				return false;
		return true;
	}

	/**
	 * The sheet's hyperlinks (HLINK): the cells, the text, the target before a # as a URL moniker (a
	 * file moniker for a path without a scheme) and the place after it (all of a link of type 8).
	 */
	private void hyperlinks(Sheet sheet) {
		for (HyperlinkInfo h : sheet.getHyperlinks()) {
			int[] a = XlsxReader.areaRef(h.getRange());
			String address = h.getLinkString() == null ? "" : h.getLinkString(), tip = h.getToolTipString();
			// Bit 8 set and bit 1 clear: the address is a place in the book, so a '#' is put first
			// and all of it goes after the #.
			if ((h.getType() & 9) == 8 && !address.startsWith("#"))
				address = "#" + address;
			int hash = address.indexOf('#'), up = 0;
			String target = hash < 0 ? address : address.substring(0, hash);
			// A scheme needs two or more chars before the colon, so "C:\a.xls" is a file and
			// "http:..." a URL.
			boolean file = !target.matches("[A-Za-z][A-Za-z0-9+.-]+:.*");
			Buf b = new Buf().w2(a[0]).w2(a[2]).w2(a[1]).w2(a[3]).w4(0x79eac9d0).w4(0x11cebaf9).w4(0xaa00828c).w4(0x0ba94b00)
					.w4(2).w4((target.isEmpty() ? 0 : file ? 1 : 3) | (hash >= 0 ? 8 : 0) | (tip != null ? 0x10 : 0));
			if (tip != null)
				linkString(b.w4(tip.length() + 1), tip);
			// Counts leading "..\": "..\..\a.xls" gives up = 2 and the path "a.xls".
			while (target.startsWith("..\\", 3 * up))
				up++;
			if (!target.isEmpty() && file) // the steps up, the path as ANSI chars, the end of server, version and reserved parts
				b.w4(0x303).w4(0).w4(0xc0).w4(0x46000000).w2(up).w4(target.length() - 3 * up + 1)
						.w(target.substring(3 * up).getBytes(StandardCharsets.ISO_8859_1)).w1(0).w2(0xffff).w2(0xdead)
						.w4(0).w4(0).w4(0).w4(0).w4(0).w4(0);
			else if (!target.isEmpty())
				linkString(b.w4(0x79eac9e0).w4(0x11cebaf9).w4(0xaa00828c).w4(0x0ba94b00).w4(target.length() * 2 + 2), target);
			// The length counts the chars after '#' plus the closing 0: "#Sheet2!A1" gives 10.
			if (hash >= 0)
				linkString(b.w4(address.length() - hash), address.substring(hash + 1));
			rec(0x1b8, b); // HLINK
		}
	}

	/**
	 * The records of the sheet's validation rules: DVAL, then a DV a rule with its type, its operator,
	 * its error title and text, its formulas (a list of items as one text of them) and its areas.
	 */
	private Buf validations(Sheet sheet) throws Exception {
		Buf out = new Buf();
		for (SelectionRequest v : sheet.getValidations()) {
			String f = v.getFormula1().startsWith("=") ? v.getFormula1().substring(1) : v.getFormula1();
			// A list rule given as one quoted text, such as "a,b,c", holds its items.
			boolean quoted = f.length() > 1 && f.startsWith("\"") && f.endsWith("\""), list = v.getType() == SelectionRequest.eList && quoted;
			Formula parsed = null;
			if (!list && !f.isEmpty())
				try {
					parsed = model.getCalcEngine().parse(f, sheet, 0, 0);
				} catch (CellException e) {
					// Only list rules fall back to items; for other types parsed stays null and
					// the #REF! bytes are written.
					list = v.getType() == SelectionRequest.eList; // items without quotes
				}
			byte[] rgce = parsed != null ? m_formulas.encode(parsed, sheet, 0, 0, true) : f.isEmpty() ? new byte[0] : new byte[] { 0x1c, 0x17 }; // #REF!
			if (list) {
				// Commas become \0 between items, so "a,b" is "a\0b". It is one token: 0x17, a
				// one-byte length, then the chars.
				String items = (quoted ? f.substring(1, f.length() - 1) : f).replace(',', '\0');
				rgce = new Buf().w1(0x17).w1(items.length()).chars(items).toByteArray();
			}
			String f2 = v.getFormula2().startsWith("=") ? v.getFormula2().substring(1) : v.getFormula2();
			byte[] rgce2 = new byte[0];
			// The second formula is only written when the rule uses it.
			if (!f2.isEmpty() && v.usesFormula2())
				try {
					rgce2 = m_formulas.encode(model.getCalcEngine().parse(f2, sheet, 0, 0), sheet, 0, 0, true);
				} catch (CellException e) {
					rgce2 = new byte[] { 0x1c, 0x17 }; // #REF!
				}
			// Type in bits 0-3, 0x80 for a list of items, 0x100 always set, 0x200 when there is no
			// in-cell dropdown, 0x80000 to show the error, operator from bit 20.
			Buf b = new Buf().w4(v.getType() & 15 | (list ? 0x80 : 0) | 0x100 | (v.isInCellDropdown() ? 0 : 0x200)
					| (v.isShowError() ? 0x80000 : 0) | (v.getOperator() & 15) << 20);
			// The first and third strings are always empty; empty or missing strings are written
			// as one \0 char.
			for (String t : new String[] { null, v.getErrorTitle(), null, v.getErrorText() })
				b.str16(t == null || t.isEmpty() ? "\0" : t);
			b.w2(rgce == null ? 0 : rgce.length).w2(0).w(rgce == null ? new byte[0] : rgce)
					.w2(rgce2 == null ? 0 : rgce2.length).w2(0).w(rgce2 == null ? new byte[0] : rgce2).w2(v.getAreas().length);
			for (RangeRef2 a : v.getAreas())
				b.w2(Math.min(a.getRow1(), 65535)).w2(Math.min(a.getRow2(), 65535)).w2(Math.min(a.getCol1(), 255))
						.w2(Math.min(a.getCol2(), 255));
			record(out, 0x1be, b); // DV
		}
		int n = sheet.getValidations().size();
		// DVAL with the rule count goes before the DVs; with no rules nothing is written.
		return n == 0 ? out : join(record(new Buf(), 0x1b2, new Buf().w2(0).w4(0).w4(0).w4(-1).w4(n)), out); // DVAL
	}

	/**
	 * The autofilter's records: FILTERMODE when it hides rows, AUTOFILTERINFO with its column
	 * count, and an AUTOFILTER a column whose condition compares with values or takes the top n.
	 */
	private void autoFilter(AutoFilter f) {
		if (f.isHidingData())
			rec(0x9b, new Buf());
		rec(0x9d, new Buf().w2(f.getColumnCount()));
		for (int c = 0; c < f.getColumnCount(); c++) {
			AutoFilter.Condition k = f.getCondition(c);
			// Conditions by shown texts or fill colour get no AUTOFILTER record.
			if (k == null || k.m_shownTexts != null || k.m_nFillColor >= 0)
				continue;
			// Bit 0 is or, 0x10 top n, 0x20 top, 0x40 percent, and the count from bit 7.
			Buf b = new Buf().w2(c).w2((k.m_bOr ? 1 : 0) | (k.m_bTopN ? 0x10 : 0) | (k.m_bTop ? 0x20 : 0)
					| (k.m_bPercent ? 0x40 : 0) | k.m_nTopN << 7);
			String[] texts = new String[2];
			for (int i = 0; i < 2; i++) {
				Object v = k.m_values[i];
				int op = k.m_operators[i];
				// Each condition takes a 10-byte slot; op 0 leaves it empty.
				if (op == 0)
					b.w4(0).w4(0).w2(0);
				else if ("".equals(v) && (op == 2 || op == 5))
					b.w1(op == 2 ? 0x0c : 0x0e).w1(0).w4(0).w4(0); // all blanks, all non-blanks
				else if (v instanceof Double)
					b.w1(4).w1(op).w8((Double) v);
				else if (v instanceof Boolean)
					b.w1(8).w1(op).w1((Boolean) v ? 1 : 0).w1(0).w4(0).w2(0);
				else
					b.w1(6).w1(op).w4(0).w1((texts[i] = String.valueOf(v)).length()).w1(1).w2(0);
			}
			// The text of a text condition comes after both slots, in slot order.
			for (String t : texts)
				if (t != null)
					b.chars(t);
			rec(0x9e, b); // AUTOFILTER
		}
	}

	// UTF-16 chars and a closing 0
	private static void linkString(Buf b, String s) {
		for (int i = 0; i < s.length(); i++)
			b.w2(s.charAt(i));
		b.w2(0);
	}

	// ---- drawing objects: the OfficeArt records of the drawing group and of each sheet's drawing

	// the OBJ type of a shape: line, rectangle, oval, arc, text box, comment, picture, a control's kind; -1 for one not written
	private static int objectType(app.props.ShapeBase shape) {
		if (shape instanceof ButtonControl)
			return ((ButtonControl) shape).m_nKind == 6 ? 7 : ((ButtonControl) shape).m_nKind == 10 ? 11 : 12;
		if (shape instanceof ComboBoxSupport) // a list or drop-down; not an autofilter's or a pivot table's
			return ((ComboBoxSupport) shape).getModel().getType() == 2 || ((ComboBoxSupport) shape).isUsedByFilter()
					|| ((ComboBoxSupport) shape).m_eControl != 18 && ((ComboBoxSupport) shape).m_eControl != 20 ? -1 : ((ComboBoxSupport) shape).m_eControl;
		if (shape.m_eType == 3 || shape instanceof ChartObject)
			return shape.m_eType == 3 ? 8 : 5;
		// m_eShape 0, 1, 2, 19, 3, 4 give OBJ 2, 3, 1, 4, 6, 25, so 19 gives 4; any other shape
		// gives -1.
		int i = Arrays.asList(0, 1, 2, 19, 3, 4).indexOf((int) shape.m_eShape);
		return i < 0 ? -1 : new int[] { 2, 3, 1, 4, 6, 25 }[i];
	}

	private static Buf escher(int verInst, int type, int len) {
		return new Buf().w2(verInst).w2(type).w4(len);
	}

	private static Buf join(Buf a, Buf b) {
		a.write(b.buffer(), 0, b.size());
		return a;
	}

	/** The drawing group: the shape id clusters of the sheets' drawings and the pictures' BLIP store. */
	private void drawingGroup() throws Exception {
		int drawings = 0, shapes = 0;
		Buf idcls = new Buf();
		for (int i = 0; i < m_shapes.size(); i++)
			if (!m_shapes.get(i).isEmpty()) {
				drawings++;
				// Each drawing counts one shape more than it holds, for its patriarch.
				shapes += m_shapes.get(i).size() + 1;
				// A cluster a drawing: its drawing id and its shape count.
				idcls.w4(drawings).w4(m_shapes.get(i).size() + 1);
			}
		if (drawings == 0)
			return;
		Buf store = new Buf();
		for (byte[] img : m_blips) {
			// The kind is told by the first bytes. A DIB loses its 14-byte file header, and the
			// MD5 is taken of what is stored.
			boolean png = (img[0] & 0xff) == 0x89, jpeg = (img[0] & 0xff) == 0xff, dib = img[0] == 'B' && img[1] == 'M';
			byte[] data = dib ? Arrays.copyOfRange(img, 14, img.length) : img;
			byte[] uid = MessageDigest.getInstance("MD5").digest(data);
			Buf blip = escher(jpeg ? 0x46a0 : dib ? 0x7a80 : 0x6e00, jpeg ? 0xf01d : dib ? 0xf01f : 0xf01e, 17 + data.length);
			blip.write(uid, 0, 16);
			blip.w1(0xff).write(data, 0, data.length);
			Buf bse = escher(0x0002 | (jpeg ? 5 : dib ? 7 : 6) << 4, 0xf007, 36 + blip.size()).w1(jpeg ? 5 : dib ? 7 : 6)
					.w1(jpeg ? 5 : dib ? 7 : 6);
			bse.write(uid, 0, 16);
			bse.w2(0xff).w4(blip.size()).w4(1).w4(0).w4(0);
			join(store, join(bse, blip));
		}
		// Shape ids run up to drawings * 1024 + 1024, in drawings + 1 clusters.
		Buf dgg = escher(0, 0xf006, 16 + idcls.size()).w4(drawings * 1024 + 1024).w4(drawings + 1).w4(shapes).w4(drawings);
		join(dgg, idcls);
		// The BLIP store is only written when there are pictures.
		if (store.size() > 0)
			join(dgg, join(escher(0x000f | m_blips.size() << 4, 0xf001, store.size()), store));
		rec(0xeb, join(escher(0x000f, 0xf000, dgg.size()), dgg)); // MSODRAWINGGROUP
	}

	/**
	 * A sheet's drawing: its shapes in a group under the patriarch, each shape's container ending
	 * its MSODRAWING record, followed by its OBJ record (and a text box's, a comment's or a control's TXO with its text),
	 * then a comment's NOTE.
	 */
	private void drawing(Sheet sheet) {
		// blip and dg go on from the earlier sheets in the order drawingGroup counted them. Shape
		// ids are dg * 1024 + i + 1.
		int index = sheetIndex(sheet), blip = 0, dg = 1;
		for (int i = 0; i < index; i++) {
			for (app.props.ShapeBase shape : m_shapes.get(i))
				blip += objectType(shape) == 8 ? 1 : 0;
			dg += m_shapes.get(i).isEmpty() ? 0 : 1;
		}
		ArrayList<app.props.ShapeBase> shapes = m_shapes.get(index);
		if (shapes.isEmpty())
			return;
		ArrayList<Buf> containers = new ArrayList<>();
		// The patriarch's group is an 8-byte header, a 24-byte record and a 16-byte record: 48
		// bytes.
		int total = 48; // the patriarch's container
		for (int i = 0; i < shapes.size(); i++) {
			app.props.ShapeBase shape = shapes.get(i);
			int type = objectType(shape);
			// A picture's property 0x4104 holds its 1-based index in the BLIP store.
			Buf opt = type == 8 ? new Buf().w2(0x4104).w4(++blip) : new Buf();
			// the fill's type, colour, background and pattern, the fill's flags (filled), the line's colour, width and
			// dash, the line's flags (a line)
			for (int id : type != 8 ? new int[] { 0x0180, 0x0181, 0x0183, 0x0189, 0x01bf, 0x01c0, 0x01cb, 0x01ce, 0x01ff } : new int[0])
				opt.w2(id).w4(shape.getInt((short) id));
			CellAnchor a = (CellAnchor) shape.getClientAnchorReadOnly();
			Buf sp = escher(0x0002 | (type == 25 ? 202 : new int[] { 0, 20, 1, 3, 19, 201, 202, 201, 75, 201 }[Math.min(type, 9)]) << 4, 0xf00a, 8)
					.w4(dg * 1024 + i + 1).w4(0xa00);
			// 6 bytes a property (a 2-byte id and a 4-byte value), so size / 6 is the count.
			join(sp, escher(0x0003 | opt.size() / 6 << 4, 0xf00b, opt.size()));
			join(sp, opt);
			join(sp, escher(0, 0xf010, 18)).w2((a.m_bDontMove ? 1 : 0) | (a.m_bDontSize ? 2 : 0)).w2(a.getCol1())
					.w2(a.m_nC1).w2(a.getRow1()).w2(a.m_nR1).w2(a.getCol2()).w2(a.m_nC2).w2(a.getRow2()).w2(a.m_nR2);
			join(sp, escher(0, 0xf011, 0));
			// 8 bytes are kept for the text box record; it is written later in its own MSODRAWING
			// but counts in this container's length.
			int text = caption(shape, type) != null ? 8 : 0;
			containers.add(join(escher(0x000f, 0xf004, sp.size() + text), sp));
			total += 8 + sp.size() + text;
		}
		// 16 for the 0xf008 record, 8 for the group's header, then total.
		Buf head = escher(0x000f, 0xf002, 16 + 8 + total).w2(dg << 4).w2(0xf008).w4(8).w4(shapes.size() + 1)
				.w4(dg * 1024 + shapes.size());
		join(head, escher(0x000f, 0xf003, total));
		join(head, escher(0x000f, 0xf004, 40)).write(escher(0x0001, 0xf009, 16).w4(0).w4(0).w4(0).w4(0).buffer(), 0, 24);
		join(head, escher(0x0002, 0xf00a, 8)).w4(dg * 1024).w4(5);
		for (int i = 0; i < shapes.size(); i++) {
			app.props.ShapeBase shape = shapes.get(i);
			int type = objectType(shape);
			// The first MSODRAWING also carries the drawing's header and its patriarch.
			rec(0xec, i == 0 ? join(head, containers.get(0)) : containers.get(i)); // MSODRAWING
			Buf obj = new Buf().w2(0x15).w2(0x12).w2(type).w2(shape.m_cd != null ? shape.m_cd.m_nID : i + 1).w2(0x6011)
					.w4(0).w4(0).w4(0);
			if (type == 8)
				obj.w2(7).w2(2).w2(0xffff).w2(8).w2(2).w2(1);
			if (type == 25) // FtNts
				obj.w2(0x0d).w2(0x16).w(new byte[22]);
			if (type == 11 || type == 12) { // FtCbls, FtRbo, the linked cell, FtCblsData (the state), FtRboData
				ButtonControl b = (ButtonControl) shape;
				obj.w2(0x0a).w2(12).w4(0).w4(0).w4(0).w(type == 12 ? new Buf().w2(0x0b).w2(6).w4(0).w2(0).toByteArray() : new byte[0]);
				link(obj, 0x14, b.getCellRow(), b.getCellCol());
				obj.w2(0x12).w2(8).w2(b.isChecked() ? 1 : 0).w2(0).w2(0).w2(0).w(type == 12 ? new Buf().w2(0x11).w2(4).w2(0).w2(1).toByteArray() : new byte[0]);
			} else if (type == 18 || type == 20) { // FtSbs, the linked cell, FtLbsData: the input range, items, selection
				ComboBoxSupport c = (ComboBoxSupport) shape;
				link(obj.w2(0x0c).w2(20).w(new byte[20]), 0x0e, c.linkedRow, c.linkedCol);
				Formula range = c.getModel().m_range;
				byte[] rgce = range != null ? m_formulas.encode(range, sheet, 0, 0, true) : new byte[0];
				// Length word, 4 bytes and the tokens, padded to an even count: 11 bytes of tokens
				// give 18.
				obj.w2(0x13).w2(0x1fee).w2(rgce.length > 0 ? rgce.length + 7 & ~1 : 0);
				if (rgce.length > 0)
					obj.w2(rgce.length).w4(0).w(rgce).w(new byte[rgce.length & 1]);
				// Item count and selected value, with 2 when there is no input range.
				obj.w2(c.getNumItems()).w2(c.getValue()).w2(range == null ? 2 : 0).w2(0);
				if (type == 20) // LbsDropData: a plain drop-down, its lines and width, no text
					obj.w2(0).w2(c.getModel().getMaxLines()).w2(c.getModel().getMinWidth()).w2(0).w2(0);
				// The items themselves are only written when there is no input range.
				for (int n = 0; range == null && n < c.getNumItems(); n++)
					obj.str16(c.getItem(n));
			}
			rec(0x5d, obj.w4(0)); // OBJ
			// A chart's substream follows its OBJ.
			if (type == 5)
				m_out.write(m_charts.get(shape).buffer(), 0, m_charts.get(shape).size());
			String s = caption(shape, type);
			if (s != null) {
				rec(0xec, escher(0, 0xf00d, 0));
				RichText t = type == 6 ? shape.m_ct.getMFText() : null; // a text box's alignment: TXO codes 1 to 4
				int h = t != null && t.getHorizontalAlignment() != null ? t.getHorizontalAlignment().getValue() : 1;
				int v = t != null && t.getVerticalAlignment() != null ? t.getVerticalAlignment().getValue() + 1 : 1;
				Buf runs = txoRuns(t, s);
				// The run bytes are 0 for an empty text. A horizontal value of 5 is written as 4.
				rec(0x1b6, new Buf().w2(0x200 | (h == 5 ? 4 : h) << 1 | v << 4).w2(0).w2(0).w4(0).w2(s.length())
						.w2(s.isEmpty() ? 0 : runs.size()).w2(0).w2(0)); // TXO
				if (!s.isEmpty()) {
					// Text and runs follow TXO as CONTINUE records, each written unsplit.
					rawRec(0x3c, new Buf().chars(s));
					rawRec(0x3c, runs);
				}
			}
		}
		// NOTE records come after all the shapes and their OBJ records.
		for (int i = 0; i < shapes.size(); i++)
			if (objectType(shapes.get(i)) == 25) { // NOTE
				AutoShape n = (AutoShape) shapes.get(i);
				rec(0x1c, new Buf().w2(n.getRow()).w2(n.getCol()).w2(0).w2(n.m_cd != null ? n.m_cd.m_nID : i + 1)
						.str16(n.getAuthor() == null ? "" : n.getAuthor()).w1(0));
			}
	}

	/** The text of a text box or a comment or a button's caption; null for a shape with none. */
	private static String caption(app.props.ShapeBase shape, int type) {
		if (shape instanceof ButtonControl)
			return ((ButtonControl) shape).getLabel();
		// A comment or text box with a text object but no text gives "", not null.
		return (type == 6 || type == 25) && shape.m_ct != null ? (shape.m_ct.getText() == null ? "" : shape.m_ct.getText()) : null;
	}

	/**
	 * The runs of a TXO: where each font of a text box's text t starts and its FONT (a caption's, t null: font 0), the
	 * text before the first run in the text's own font, then the text's end.
	 */
	private Buf txoRuns(RichText t, String s) {
		int n = t != null && t.getTextRuns() != null ? t.getTextRuns().getNumFonts() : 0;
		Buf b = new Buf();
		// Text before the first run is in font n, the text's own font.
		if (n > 0 && t.getTextRuns().getFontPos(0) > 0)
			b.w2(0).w2(t.getFont(n) != null ? fontIndex(t.getFont(n)) : 0).w4(0);
		// At least one run, even for text with none.
		for (int i = 0; i == 0 || i < n; i++)
			b.w2(n > 0 ? t.getTextRuns().getFontPos(i) : 0).w2(t != null && t.getFont(i) != null ? fontIndex(t.getFont(i)) : 0).w4(0);
		// A closing run at the text's length.
		return b.w2(s.length()).w2(0).w4(0);
	}

	/** A control's linked cell: the subrecord ft holding its reference, when it has one. */
	private static void link(Buf obj, int ft, int row, int col) {
		// Nothing is written for a negative row or column.
		if (row >= 0 && col >= 0)
			obj.w2(ft).w2(12).w2(5).w4(0).w1(0x24).w2(row).w2(col).w1(0);
	}

	private static Buf record(Buf out, int type, Buf data) {
		// Unlike rec, never splits into CONTINUE records.
		return join(out.w2(type).w2(data.size()), data);
	}

	/**
	 * The substream of a chart: its series (name, values, categories as references, or a name as
	 * text), its type and whether it is stacked, its legend, its title and axis titles.
	 */
	private Buf chart(ChartObject chart) throws Exception {
		Buf out = record(new Buf(), 0x809, new Buf().w2(0x0600).w2(0x20).w2(0x0dbb).w2(0x07cc).w4(0x000100c1).w4(6));
		record(out, 0x1002, new Buf().w4(0).w4(0).w4(0).w4(0)); // CHART
		record(out, 0x1033, new Buf());
		for (int i = 0; i < chart.getRangeData().getSeriesCount(); i++) {
			record(out, 0x1003, new Buf().w2(1).w2(1).w2(0).w2(0).w2(1).w2(0)); // SERIES
			record(out, 0x1033, new Buf());
			// The first series takes the chart's category formula; the others take their own X
			// values.
			String[] refs = { chart.getSeriesName(i), chart.getSeriesYValueFormula(i),
					i == 0 ? chart.getCategoryFormula() : chart.getSeriesXValueFormula(i), chart.getSeriesSizeValueFormula(i) };
			for (int id = 0; id < 4; id++) {
				byte[] rgce = null;
				// Only texts starting with "=" become references; a name without "=" is written as
				// SERIESTEXT.
				if (refs[id] != null && refs[id].startsWith("=")) {
					Formula f = model.getCalcEngine().parse(refs[id].substring(1), chart.m_sheet, 0, 0);
					rgce = f != null ? m_formulas.encode(f, chart.m_sheet, 0, 0, true) : null;
				}
				// 2 when a reference follows, else 1 with no tokens.
				Buf brai = new Buf().w1(id).w1(rgce != null ? 2 : 1).w2(0).w2(0).w2(rgce != null ? rgce.length : 0);
				record(out, 0x1051, rgce != null ? join(brai, new Buf().w(rgce)) : brai); // BRAI
			}
			if (refs[0] != null && !refs[0].isEmpty() && !refs[0].startsWith("="))
				record(out, 0x100d, new Buf().w2(0).str8(refs[0])); // SERIESTEXT
			record(out, 0x1045, new Buf().w2(0)); // SERTOCRT
			record(out, 0x1034, new Buf());
		}
		record(out, 0x1041, new Buf().w2(0).w4(0).w4(0).w4(0).w4(0)); // AXISPARENT
		record(out, 0x1033, new Buf());
		record(out, 0x1014, new Buf().w4(0).w4(0).w4(0).w4(0).w2(0).w2(0)); // CHARTFORMAT
		record(out, 0x1033, new Buf());
		LabelContext c = chart.getChart();
		int type = c.getChartType(), stacked = (c.getPlot().isStacked() ? 1 : 0) | (c.getPlot().isPercent() ? 2 : 0);
		if (type == 1 || type == 2 || type == 3)
			record(out, type == 1 ? 0x1018 : 0x101a, new Buf().w2(stacked)); // LINE, AREA
		else if (type == 6 || type == 7 || type == 10)
			record(out, 0x1019, new Buf().w2(0).w2(type == 7 ? 50 : 0).w2(0)); // PIE
		else if (type == 8 || type == 9)
			record(out, 0x101b, new Buf().w2(100).w2(1).w2(type == 9 ? 1 : 0)); // SCATTER
		else
			record(out, 0x1017, new Buf().w2(0).w2(150).w2((type == 4 ? 1 : 0) | stacked << 1)); // BAR
		if (c.getLegend().isVisible())
			record(out, 0x1015, new Buf().w4(0).w4(0).w4(0).w4(0).w1(c.getLegend().getPlacement()).w1(1).w2(0x1f)); // LEGEND
		record(out, 0x1034, new Buf());
		label(out, chart.getAxisTitle((short) 0, 0), 3);
		label(out, chart.getAxisTitle((short) 1, 0), 2);
		record(out, 0x1034, new Buf());
		label(out, chart.getTitle(), 1);
		record(out, 0x1034, new Buf());
		return record(out, 0x0a, new Buf());
	}

	/** A label that has text: TEXT, its text and the OBJECTLINK to the chart's title (1) or its X (3) or Y (2) axis. */
	private static void label(Buf out, String text, int link) {
		if (text != null && !text.isEmpty())
			record(record(record(record(record(out, 0x1025, new Buf().w(new byte[32])), 0x1033, new Buf()),
					0x100d, new Buf().w2(0).str8(text)), 0x1027, new Buf().w2(link).w4(0)), 0x1034, new Buf());
	}

	// ---- records

	/** Encrypts the records after FILEPASS but the BOFs and each BOUNDSHEET's stream position; headers stay plain. */
	private void encrypt() {
		byte[] b = m_out.buffer();
		for (int at = m_nEncryptFrom; at < m_out.size();) {
			// The key stream steps over each 4-byte header, which stays plain. BaseReader.readData
			// keeps the same bytes plain when reading.
			int type = (b[at] & 255) | (b[at + 1] & 255) << 8, len = (b[at + 2] & 255) | (b[at + 3] & 255) << 8;
			m_cipher.cycle(4);
			at += 4;
			// A BOF stays wholly plain, and a BOUNDSHEET its 4-byte stream position.
			int plain = type == 0x809 ? len : type == 0x85 ? 4 : 0;
			m_cipher.cycle(plain);
			m_cipher.encrypt(b, at + plain, at + len);
			at += len;
		}
	}

	/** A record, its data past the first 8224 bytes going to CONTINUE records. */
	private void rec(int type, Buf data) {
		int off = 0, len = data.size();
		// The loop runs once even for empty data, so an empty record still gets its header. 20000
		// bytes give 8224, 8224 and 3552.
		do {
			int n = Math.min(len - off, MAX_DATA);
			m_out.w2(off == 0 ? type : 0x3c).w2(n);
			m_out.write(data.buffer(), off, n);
			off += n;
		} while (off < len);
	}

	private void rawRec(int type, Buf data) {
		m_out.w2(type).w2(data.size());
		m_out.write(data.buffer(), 0, data.size());
	}

	/** Little-endian record data. */
	static final class Buf extends ByteArrayOutputStream {
		Buf w(byte[] b) {
			write(b, 0, b.length);
			return this;
		}

		Buf w1(int b) {
			write(b);
			return this;
		}

		Buf w2(int w) {
			// write(int) keeps the low 8 bits: 0x1234 gives 34 12.
			write(w);
			write(w >> 8);
			return this;
		}

		Buf w4(int d) {
			return w2(d).w2(d >> 16);
		}

		Buf w8(double d) {
			long bits = Double.doubleToLongBits(d);
			// Low 32 bits first.
			return w4((int) bits).w4((int) (bits >>> 32));
		}

		void set4(int pos, int d) {
			// Overwrites bytes already written; pos + 3 must be below size().
			for (int i = 0; i < 4; i++)
				buf[pos + i] = (byte) (d >> (8 * i));
		}

		byte[] buffer() {
			// The backing array can be longer than size(); use it with size().
			return buf;
		}

		/** The option byte and chars of a string. */
		Buf chars(String s) {
			FormulaWriter.writeChars(this, s);
			return this;
		}

		/** A string with a one-byte length. */
		Buf str8(String s) {
			return w1(s.length()).chars(s);
		}

		/** A string with a two-byte length. */
		Buf str16(String s) {
			return w2(s.length()).chars(s);
		}
	}
}
