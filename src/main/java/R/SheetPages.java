package R;

import app.graphics.BoundsTarget;
import app.graphics.DrawContext;

import ui.PrintJob;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import text.collation.CellValue;

/**
 * The printed pages of a view's sheet: its print area (or the cells in use) cut into pages that
 * fit between the margins at the sheet's scale, or at the scale that fits the set number of
 * pages across and down. Pages go down first, then across; each is painted by the sheet painter.
 */
public class SheetPages implements PrintableSheet
{
	private static final Pattern AREA = Pattern.compile(
		"(?:[^!]*!)?\\$?([A-Za-z]{1,3})?\\$?(\\d+)?(?::\\$?([A-Za-z]{1,3})?\\$?(\\d+)?)?");

	private final SheetView m_view;
	private SheetPainter m_painter;
	// the first row (column) of each band of pages down (across), and the area
	private int[] m_rowStarts = new int[0], m_colStarts = new int[0];
	private int m_row2, m_col2;
	private int m_nPages;
	// the printed pages' places among all pages (down first, then across)
	private int[] m_pages = new int[0];
	// the print titles: {first, last} rows (columns) repeated on the pages after them, or null
	private int[] m_titleRows, m_titleCols;

	public SheetPages(SheetView view)
	{
		m_view = view;
	}

	/**
	 * The rows and columns of an area such as "A1:C9", "$A$1:$C$9", "Sheet1!B2", "1:3" or "A:B":
	 * {row1, col1, row2, col2}; null when the text is no area.
	 */
	static int[] parseArea(String text)
	{
		Matcher m = AREA.matcher(text.trim());
		if (!m.matches() || m.group(1) == null && m.group(2) == null)
			return null;
		// With no second part the area ends where it starts: "B2" gives {1, 1, 1, 1}, and "3"
		// gives rows 2 to 2 across all columns.
		String c2 = m.group(3) != null || m.group(4) != null ? m.group(3) : m.group(1);
		String r2 = m.group(3) != null || m.group(4) != null ? m.group(4) : m.group(2);
		int[] area = { row(m.group(2), 0), col(m.group(1), 0), row(r2, RangeRef2.MAX_ROW), col(c2, RangeRef2.MAX_COL) };
		// Both ends must name the same kind: "A1:3" mixes a cell and a row and is refused. A row 0
		// such as "A0" gives -1 and is refused too.
		if ((m.group(1) == null) != (c2 == null) || (m.group(2) == null) != (r2 == null) || area[0] < 0
			|| area[2] > RangeRef2.MAX_ROW || area[3] > RangeRef2.MAX_COL || area[0] > area[2] || area[1] > area[3])
			return null;
		return area;
	}

	private static int row(String s, int whole)
	{
		return s == null ? whole : Integer.parseInt(s) - 1;
	}

	private static int col(String s, int whole)
	{
		if (s == null)
			return whole;
		int c = 0;
		for (char ch : s.toUpperCase().toCharArray())
			c = c * 26 + ch - 'A' + 1;
		return c - 1;
	}

	@Override
	public void calculatePageCount(PrintJob job)
	{
		PrintInfo info = getPrintInfo();
		Sheet sheet = getSheet();
		String text = info.getPrintArea();
		// Only the first range of a comma-separated print area is used.
		int[] area = text.isEmpty() ? null : parseArea(text.split(",")[0]);
		// the cells in use and the cells under the shapes (which print with the sheet)
		int lastRow = sheet.getLastRow(), lastCol = sheet.getLastCol();
		for (int i = 0; sheet.hasDrawing() && i < sheet.getDrawingImpl().getShapeCount(); i++)
			if (sheet.getDrawingImpl().getShapeImpl(i).getClientAnchorReadOnly() instanceof CellAnchor)
			{
				CellAnchor a = (CellAnchor) sheet.getDrawingImpl().getShapeImpl(i).getClientAnchorReadOnly();
				lastRow = Math.max(lastRow, a.getRow2());
				lastCol = Math.max(lastCol, a.getCol2());
			}
		if (area == null)
			area = new int[] { 0, 0, Math.max(lastRow, 0), Math.max(lastCol, 0) };
		// The last row printed is the last used row (or shape row) cut to the area, but never
		// before the area's first row.
		m_row2 = Math.min(area[2], Math.max(lastRow, area[0]));
		m_col2 = Math.min(area[3], Math.max(lastCol, area[1]));
		m_titleRows = m_titleCols = null;
		for (String part : info.getPrintTitles().isEmpty() ? new String[0] : info.getPrintTitles().split(","))
		{
			int[] t = parseArea(part);
			// A title spanning all columns gives title rows, and one spanning all rows gives title
			// columns. Any other title is ignored, and a later one of the same kind replaces an
			// earlier one.
			if (t != null && t[1] == 0 && t[3] == RangeRef2.MAX_COL)
				m_titleRows = new int[] { t[0], t[2] };
			else if (t != null && t[0] == 0 && t[2] == RangeRef2.MAX_ROW)
				m_titleCols = new int[] { t[1], t[3] };
		}
		double width = pageWidth(job, info), height = pageHeight(job, info);
		int scale = info.getScale();
		if (info.isFitToPage())
		{
			// The largest scale up to 100% at which the area takes no more pages than asked.
			for (scale = 100; scale > 10; scale--)
			{
				// Zoom is scale * 3 / 4 in integer arithmetic: 100% gives 75 and 10% gives 7.
				m_painter = new SheetPainter(m_view, scale * 3 / 4);
				if ((info.getFitWidth() == 0 || bands(area[1], m_col2, width, false, null).length <= info.getFitWidth())
					&& (info.getFitHeight() == 0 || bands(area[0], m_row2, height, true, null).length <= info.getFitHeight()))
					break;
			}
		}
		m_painter = new SheetPainter(m_view, scale * 3 / 4);
		// Manual breaks are ignored when fitting to pages.
		boolean bBreaks = !info.isFitToPage();
		m_colStarts = bands(area[1], m_col2, width, false, bBreaks ? info.getColBreaks() : null);
		m_rowStarts = bands(area[0], m_row2, height, true, bBreaks ? info.getRowBreaks() : null);
		// the pages with a value or a shape on them are printed, the empty ones are left out; a chart sheet prints one page
		m_pages = new int[sheet.isChartSheet() ? 1 : m_rowStarts.length * m_colStarts.length];
		m_nPages = 0;
		for (int page = 0; page < m_pages.length; page++)
			if (sheet.isChartSheet() || hasContent(page % m_rowStarts.length, page / m_rowStarts.length))
				m_pages[m_nPages++] = page;
	}

	/** A value or a shape stands in the cells of the band down and the band across (the titles aside). */
	private boolean hasContent(int band, int across)
	{
		Sheet sheet = getSheet();
		int r1 = m_rowStarts[band], r2 = band + 1 < m_rowStarts.length ? m_rowStarts[band + 1] - 1 : m_row2;
		int c1 = m_colStarts[across], c2 = across + 1 < m_colStarts.length ? m_colStarts[across + 1] - 1 : m_col2;
		for (int i = 0; sheet.hasDrawing() && i < sheet.getDrawingImpl().getShapeCount(); i++)
		{
			Object anchor = sheet.getDrawingImpl().getShapeImpl(i).getClientAnchorReadOnly();
			CellAnchor a = anchor instanceof CellAnchor ? (CellAnchor) anchor : null;
			// A shape without a cell anchor counts as standing on every page.
			if (a == null || a.getRow1() <= r2 && a.getRow2() >= r1 && a.getCol1() <= c2 && a.getCol2() >= c1)
				return true;
		}
		for (int r = r1; r <= r2; r++)
			for (int c = c1; c <= Math.min(c2, sheet.getLastColForRow(r)); c++)
				if (sheet.getType(r, c) != CellValue.eEmpty)
					return true;
		return false;
	}

	private static double pageWidth(PrintJob job, PrintInfo info)
	{
		double w = info.isLandscape() ? job.getPaperHeight() : job.getPaperWidth();
		// Margins are in inches, 72 points each: a 612-point width with 0.75-inch margins leaves
		// 504.
		return w - (info.getLeftMargin() + info.getRightMargin()) * 72;
	}

	private static double pageHeight(PrintJob job, PrintInfo info)
	{
		double h = info.isLandscape() ? job.getPaperWidth() : job.getPaperHeight();
		return h - (info.getTopMargin() + info.getBottomMargin()) * 72;
	}

	/**
	 * The first row (column) of each page band from first to last: a band ends before the item
	 * that would pass the page size, or before a manual break.
	 */
	private int[] bands(int first, int last, double size, boolean bRows, PrintInfo.Breaks breaks)
	{
		// Titles and headings take their room on every page.
		size -= bRows ? headingHeight() : headingWidth();
		int[] titles = bRows ? m_titleRows : m_titleCols;
		// Every band loses the room of all the title rows (columns), even a band that holds them
		// itself.
		for (int i = titles != null ? titles[0] : 0; titles != null && i <= titles[1]; i++)
			size -= bRows ? m_painter.rowToPixels(i) : m_painter.colToPixels(i);
		List<Integer> starts = new ArrayList<>();
		starts.add(first);
		double pos = 0;
		for (int i = first; i <= last; i++)
		{
			int px = bRows ? m_painter.rowToPixels(i) : m_painter.colToPixels(i);
			boolean bBreak = breaks != null && i > first && breaks.getNextBreak(i - 1) == i;
			// The pos > 0 test lets an item wider than the page still have a band of its own,
			// instead of making empty bands before it.
			if (bBreak || pos > 0 && pos + px > size)
			{
				starts.add(i);
				pos = 0;
			}
			pos += px;
		}
		return toArray(starts);
	}

	private static int[] toArray(List<Integer> list)
	{
		int[] a = new int[list.size()];
		for (int i = 0; i < a.length; i++)
			a[i] = list.get(i);
		return a;
	}

	// the size of the printed row headings (column headings) when the print shows them, else 0
	private int headingWidth()
	{
		return getPrintInfo().isShowRowHeading() ? (SheetPainter.CHAR_WIDTH * Integer.toString(m_row2 + 1).length() + 12) * m_painter.zoom / 100 : 0;
	}

	private int headingHeight()
	{
		return getPrintInfo().isShowColHeading() ? SheetPainter.HEADER_HEIGHT * m_painter.zoom / 100 : 0;
	}

	@Override
	public int getPageCount()
	{
		return m_nPages;
	}

	/**
	 * Paints pages min to max (from 0) on the job's context, each between the margins (centred
	 * when asked) with its header and footer; returns how many were painted.
	 */
	@Override
	public int print(PrintJob job, int min, int max)
	{
		PrintInfo info = getPrintInfo();
		DrawContext dc = job.getContext();
		int n = 0;
		for (int page = Math.max(min, 0); page <= max && page < m_nPages; page++, n++)
		{
			int band = m_pages[page] % m_rowStarts.length, across = m_pages[page] / m_rowStarts.length;
			int hw = headingWidth(), hh = headingHeight();
			int[][] rows = edges(m_rowStarts, band, m_row2, (int)Math.round(info.getTopMargin() * 72) + hh, true);
			int[][] cols = edges(m_colStarts, across, m_col2, (int)Math.round(info.getLeftMargin() * 72) + hw, false);
			// The edges list has one entry more than the items, so its last entry is the far edge.
			int dx = info.isHCenter() ? (int)(pageWidth(job, info) - (cols[1][cols[0].length] - cols[1][0])) / 2 : 0;
			int dy = info.isVCenter() ? (int)(pageHeight(job, info) - (rows[1][rows[0].length] - rows[1][0])) / 2 : 0;
			for (int i = 0; i < cols[1].length; i++)
				cols[1][i] += dx;
			for (int i = 0; i < rows[1].length; i++)
				rows[1][i] += dy;
			ChartObject chart = getSheet().isChartSheet() ? getSheet().getChartSheetFcChartImpl() : null;
			if (chart != null)
			{
				// a chart sheet's chart fills the page between the margins
				int cw = (int) pageWidth(job, info), ch = (int) pageHeight(job, info);
				Graphics2D g = (Graphics2D) dc.getGraphics().create((int) Math.round(info.getLeftMargin() * 72), (int) Math.round(info.getTopMargin() * 72), cw, ch);
				chart.draw(new DrawContext(g, null), cw, ch);
				g.dispose();
			}
			else
			{
				m_painter.paintCells(dc, rows[0], rows[1], cols[0], cols[1], info.isShowGridLines());
				m_painter.paintHeadings(dc, rows[0], rows[1], cols[0], cols[1], hw, hh);
			}
			// the shapes and charts over the page's cells
			if (chart == null && getSheet().hasDrawing())
				new ShapePainter(m_painter, rows[0], rows[1], cols[0], cols[1]).paint(dc, getSheet(), null, new Rectangle(cols[1][0],
					rows[1][0], cols[1][cols[0].length] - cols[1][0], rows[1][rows[0].length] - rows[1][0]));
			// Numbers count printed pages only, so skipped empty pages take no number.
			int pageNr = info.getStartPageNumber() + page;
			double w = info.isLandscape() ? job.getPaperHeight() : job.getPaperWidth();
			double h = info.isLandscape() ? job.getPaperWidth() : job.getPaperHeight();
			paintHeader(dc, info.getHeader(), info, w, info.getHeaderMargin() * 72, pageNr);
			paintHeader(dc, info.getFooter(), info, w, h - info.getFooterMargin() * 72 - dc.getTextHeight(), pageNr);
		}
		return n;
	}

	/**
	 * The shown rows (columns) of a band and their edges from pos on; the print titles come
	 * first on a band that starts after them.
	 */
	private int[][] edges(int[] starts, int band, int last, int pos, boolean bRows)
	{
		int end = band + 1 < starts.length ? starts[band + 1] - 1 : last;
		int[] titles = bRows ? m_titleRows : m_titleCols;
		List<Integer> all = new ArrayList<>();
		// Titles lying wholly before the band are put first, and the rows between them and the
		// band are skipped. When titles is null, i starts at the band, so titles is never read.
		for (int i = titles != null && titles[1] < starts[band] ? titles[0] : starts[band]; i <= end; i++)
			if (i >= starts[band] || i <= titles[1])
				all.add(i);
		List<Integer> items = new ArrayList<>();
		List<Integer> edges = new ArrayList<>();
		edges.add(pos);
		for (int i : all)
		{
			int px = bRows ? m_painter.rowToPixels(i) : m_painter.colToPixels(i);
			// Hidden rows (columns) have 0 pixels and get no edge.
			if (px > 0)
			{
				items.add(i);
				edges.add(pos += px);
			}
		}
		return new int[][] { toArray(items), toArray(edges) };
	}

	/**
	 * Draws the left, centre and right sections of a header or footer at y, with &P the page
	 * number, &N the page count, &A the sheet name, &D the date, &T the time, &F the file name,
	 * &Z its folder and && an ampersand; &"Font,Style", a point size (&14), &B and &I set the font
	 * of the section. Other codes are left out.
	 */
	private void paintHeader(DrawContext dc, String text, PrintInfo info, double width, double y, int pageNr)
	{
		long[] align = { 0, DrawContext.DT_CENTER, DrawContext.DT_RIGHT };
		BoundsTarget bounds = new BoundsTarget();
		int left = (int)(info.getLeftMargin() * 72), right = (int)(width - info.getRightMargin() * 72);
		Font base = dc.getGraphics().getFont();
		String file = m_view.getBookModel() != null ? m_view.getBookModel().getFileName() : null;
		file = file != null ? file : m_view.getBook().getWorkingFile();
		// The absolute, normalized path lets &Z give a folder even for a relative name. With no
		// file, both &F and &Z are empty.
		File path = file != null ? new File(file).getAbsoluteFile().toPath().normalize().toFile() : new File("");
		for (int k = 0; k < 3; k++)
		{
			String s = PrintInfo.getSection(text, k);
			StringBuilder out = new StringBuilder();
			String name = base.getName();
			int style = Font.PLAIN;
			float size = 10;
			for (int i = 0; i < s.length(); i++)
			{
				char ch = s.charAt(i);
				// A lone & at the end of a section is printed as it is.
				if (ch != '&' || i + 1 == s.length())
					out.append(ch);
				else if (s.charAt(i + 1) == '"' && s.indexOf('"', i + 2) > 0)
				{
					// The assignment moves i to the closing quote. A font name of "-" keeps the
					// current name, and the style changes only when one is given.
					String[] font = s.substring(i + 2, i = s.indexOf('"', i + 2)).split(",", 2);
					name = font[0].equals("-") ? name : font[0];
					style = font.length < 2 ? style : (font[1].contains("Bold") ? Font.BOLD : 0) | (font[1].contains("Italic") ? Font.ITALIC : 0);
				}
				else if (Character.isDigit(s.charAt(i + 1)))
				{
					int j = i + 1;
					while (j < s.length() && Character.isDigit(s.charAt(j)))
						j++;
					size = Integer.parseInt(s.substring(i + 1, j));
					i = j - 1;
				}
				else
				{
					char code = Character.toUpperCase(s.charAt(++i));
					// After &K up to six more characters are skipped, fewer near the end of the
					// section.
					i += code == 'K' ? Math.min(6, s.length() - 1 - i) : 0;
					style ^= code == 'B' ? Font.BOLD : code == 'I' ? Font.ITALIC : 0;
					out.append(code == 'P' ? String.valueOf(pageNr) : code == 'N' ? String.valueOf(m_nPages)
						: code == 'A' ? getSheet().getName() : code == 'F' ? path.getName()
						: code == 'Z' ? (path.getParent() != null ? path.getParent() + File.separator : "")
						: code == 'D' ? DateFormat.getDateInstance(DateFormat.SHORT).format(new Date())
						: code == 'T' ? DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date())
						: code == '&' ? "&" : "");
				}
			}
			// The font is made at size 1 and then derived, because the constructor takes only
			// whole sizes.
			dc.setFont(new Font(name, style, 1).deriveFont(size));
			dc.setTextRGB(0);
			bounds.setBounds(left, (int)y, right - left, dc.getTextHeight());
			if (out.length() > 0)
				dc.drawText(out.toString(), bounds, align[k]);
		}
		// The font is reset to what it was before the header or footer.
		dc.setFont(base);
	}

	@Override
	public PrintInfo getPrintInfo()
	{
		return getSheet().getPrintInfo();
	}

	@Override
	public boolean isChartSheet()
	{
		return getSheet().isChartSheet();
	}

	@Override
	public Sheet getSheet()
	{
		return m_view.getSheet();
	}
}
