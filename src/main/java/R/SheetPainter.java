package R;

import app.graphics.BoundsTarget;
import app.graphics.DrawContext;
import app.graphics.Margins;

import text.collation.CellValue;
import text.collation.TextBuffer;

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Arrays;

import com.mirafen.CellException;

import pivot.PivotButtonPainter;
import pivot.PivotView;

/**
 * Paints a sheet view in pixels: the column and row headers, the grid with the cell text from the
 * active sheet (fixed rows and columns first, then from the top row and left column on), the
 * selection, and the sheet tabs along the bottom. Row heights are in twips and column widths in
 * 1/256 of a character of 7 pixels.
 */
public class SheetPainter
{
	/** Colors by palette index. */
	static final int WINDOW = 1, WINDOW_TEXT = 0, CONTROL = 2, CONTROL_TEXT = 3, GRID = 22,
		SHADOW = 72, HEADER_SELECTED = 79;
	static final int HEADER_HEIGHT = 20, TAB_HEIGHT = 22, CHAR_WIDTH = 7;

	/** The view's scale in percent, and the screen's pixels per inch. */
	public int zoom;
	public int dpi = 96;

	private final SheetView m_view;
	private final Sheet m_sheet;
	private final SheetViewInfo m_info;
	private final BoundsTarget m_bounds = new BoundsTarget();
	private final BoundsTarget m_cell = new BoundsTarget();
	private final Font m_font;
	private int m_nHeaderWidth;
	private int m_nHeaderHeight;
	private int m_nGridBottom;
	// the rows and columns shown, and the pixel edge before each (one more edge than entries)
	private int[] m_rows = new int[0], m_rowEdges = { 0 };
	private int[] m_cols = new int[0], m_colEdges = { 0 };

	public final Units m_units = new Units();

	/**
	 * Converts column widths between the book's units (1/256 of a character) and twips.
	 */
	public static final class Units
	{
		public int convertColWidth(int width, boolean bToTwips)
		{
			// 7 pixels at 96 dpi are 105 twips.
			int charTwips = CHAR_WIDTH * 1440 / 96;
			// Rounds to nearest both ways: 2560 (ten characters) gives 1050 twips, and 1050 gives
			// 2560 back.
			return bToTwips ? (width * charTwips + 128) / 256 : (width * 256 + charTwips / 2) / charTwips;
		}
	}

	public SheetPainter(SheetView view)
	{
		m_view = view;
		m_sheet = view.getSheet();
		m_info = view.getSheetViewInfo();
		zoom = m_info.getScale();
		m_font = new Font(Font.SANS_SERIF, Font.PLAIN, 13 * zoom / 100);
	}

	/**
	 * A painter for printed pages and images, at zoom percent of the screen size (75 draws a
	 * sheet at 100% in points on a page of 72 units an inch).
	 */
	public SheetPainter(SheetView view, int zoom)
	{
		m_view = view;
		m_sheet = view.getSheet();
		m_info = view.getSheetViewInfo();
		this.zoom = zoom;
		// At least 1, so a small zoom such as 5 (13 * 5 / 100 = 0) still makes a font.
		m_font = new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(1, 13 * zoom / 100));
	}

	/**
	 * Paints the rows and columns given with their pixel edges (one more edge than entries) as a
	 * printed page or an image shows them: fills, the grid when asked, borders and the cell text;
	 * no headers, selection or tabs.
	 */
	public void paintCells(DrawContext dc, int[] rows, int[] rowEdges, int[] cols, int[] colEdges, boolean bGrid)
	{
		m_rows = rows;
		m_rowEdges = rowEdges;
		m_cols = cols;
		m_colEdges = colEdges;
		dc.setFont(m_font);
		CellFormatPainter.paintFills(dc, m_sheet, rows, rowEdges, cols, colEdges);
		if (bGrid)
		{
			dc.setPen(GRID);
			// The first line lies on the first edge and each later one a pixel before its edge, so
			// the outer frame is closed on all sides.
			for (int r = 0; r <= rows.length; r++)
				dc.line(colEdges[0], rowEdges[r] - (r > 0 ? 1 : 0), colEdges[cols.length] - 1, rowEdges[r] - (r > 0 ? 1 : 0));
			for (int c = 0; c <= cols.length; c++)
				dc.line(colEdges[c] - (c > 0 ? 1 : 0), rowEdges[0], colEdges[c] - (c > 0 ? 1 : 0), rowEdges[rows.length] - 1);
		}
		CellFormatPainter.paintBorders(dc, m_sheet, rows, rowEdges, cols, colEdges);
		paintText(dc);
	}

	public int rowToPixels(int row)
	{
		// Twips to pixels, rounded: 300 twips at 96 dpi and zoom 100 give (2880000 + 72000) /
		// 144000 = 20. Hidden rows give 0, which pick leaves out.
		return m_sheet.isRowHidden(row) ? 0 : (m_sheet.getRowHeight(row) * dpi * zoom + 720 * 100) / (1440 * 100);
	}

	public int colToPixels(int col)
	{
		// 1/256 of a 7 pixel character, rounded: 2560 at zoom 100 gives (1792000 + 12800) / 25600
		// = 70.
		return m_sheet.isColHidden(col) ? 0 : (m_sheet.getColWidth(col) * CHAR_WIDTH * zoom + 128 * 100) / (256 * 100);
	}

	/**
	 * Picks the rows and columns that fit: the fixed ones, then from the top row and left column.
	 */
	private void layout(DrawContext dc)
	{
		m_view.getAdapter().getBounds(m_bounds);
		m_nHeaderHeight = m_info.isShowColHeading() ? HEADER_HEIGHT : 0;
		// The tab strip takes TAB_HEIGHT off the bottom only when tabs are shown; paintTabs tests
		// the same difference.
		m_nGridBottom = m_bounds.height - (m_view.getBookViewInfo().getShowTabs() != 0 ? TAB_HEIGHT : 0);
		dc.setFont(m_font);
		m_nHeaderWidth = 0;
		if (m_info.isShowRowHeading())
		{
			// The width follows the digits of topRow + 100, plus 12 pixels of padding, so it grows
			// as the view scrolls to rows with more digits.
			m_nHeaderWidth = dc.getTextWidth(Integer.toString(m_view.getTopRow() + 100)) + 12;
		}
		boolean bFrozen = m_info.isFrozenPanes();
		// With frozen panes, the split counts as the fixed rows from the upper pane's top row.
		int[][] rows = bFrozen ? pick(m_info.getTopRowInUpperPane(), m_info.getSplitY(), m_view.getTopRow(), m_nHeaderHeight, m_nGridBottom, true)
			: pick(m_info.getFixedRow1(), m_info.getFixedRows(), m_view.getTopRow(), m_nHeaderHeight, m_nGridBottom, true);
		m_rows = rows[0];
		m_rowEdges = rows[1];
		int[][] cols = bFrozen ? pick(m_info.getLeftColInLeftPane(), m_info.getSplitX(), m_view.getLeftCol(), m_nHeaderWidth, m_bounds.width, false)
			: pick(m_info.getFixedCol1(), m_info.getFixedCols(), m_view.getLeftCol(), m_nHeaderWidth, m_bounds.width, false);
		m_cols = cols[0];
		m_colEdges = cols[1];
	}

	/**
	 * The rows (or columns) that fit between the pixel positions start and end: nFixed of them
	 * from fixed1 on, then from nFirst on; hidden ones are left out.
	 */
	private int[][] pick(int fixed1, int nFixed, int nFirst, int start, int end, boolean bRows)
	{
		int max = bRows ? RangeRef2.MAX_ROW : RangeRef2.MAX_COL;
		int[] items = new int[64], edges = new int[65];
		int n = 0, pos = start;
		edges[0] = pos;
		// Stops once pos reaches end, so the last item may run past end and show only in part; i
		// <= max stops at the sheet's last row or column.
		for (int i = nFixed > 0 ? fixed1 : nFirst; pos < end && i <= max; )
		{
			int size = bRows ? rowToPixels(i) : colToPixels(i);
			if (size > 0)
			{
				// Grows while one slot is still free, so edges stays one entry longer than items:
				// at n = 63, items becomes 126 long and edges 127.
				if (n + 1 == items.length)
				{
					items = Arrays.copyOf(items, n * 2);
					edges = Arrays.copyOf(edges, n * 2 + 1);
				}
				items[n++] = i;
				edges[n] = pos += size;
			}
			// After the last fixed item the walk jumps to nFirst, but only forward; when nFirst
			// lies inside or before the fixed block it carries on from where it is, so no item
			// shows twice.
			if (++i == fixed1 + nFixed && nFirst > i)
			{
				i = nFirst;
			}
		}
		return new int[][] { Arrays.copyOf(items, n), Arrays.copyOf(edges, n + 1) };
	}

	public void paint(DrawContext dc, int x, int y, int width, int height)
	{
		layout(dc);
		if (m_sheet.getChartSheetFcChartImpl() != null && m_sheet.isChartSheet())
		{
			// a chart sheet shows its chart over the window, above the tabs
			new ShapePainter(this, m_rows, m_rowEdges, m_cols, m_colEdges).paintChart(dc.getGraphics(),
				m_sheet.getChartSheetFcChartImpl(), new Rectangle(0, 0, m_bounds.width, m_nGridBottom));
			paintTabs(dc);
			return;
		}
		int right = m_colEdges[m_cols.length], bottom = m_rowEdges[m_rows.length];
		dc.setFill(WINDOW);
		dc.fillRect(m_nHeaderWidth, m_nHeaderHeight, m_bounds.width - m_nHeaderWidth, m_nGridBottom - m_nHeaderHeight);
		CellFormatPainter.paintFills(dc, m_sheet, m_rows, m_rowEdges, m_cols, m_colEdges);
		Selection sel = m_view.getSelection();
		for (int r = 0; r < m_rows.length; r++)
		{
			for (int c = 0; c < m_cols.length; c++)
			{
				// The active cell keeps the window color inside a selected range.
				if (m_info.getShowSelections() != 0 && isSelected(sel, m_rows[r], m_cols[c]) &&
					!(m_rows[r] == m_view.getActiveRow() && m_cols[c] == m_view.getActiveCol()))
				{
					dc.setFill(m_view.getAdapter().getSelFillColor());
					dc.fillRect(m_colEdges[c], m_rowEdges[r], m_colEdges[c + 1] - m_colEdges[c], m_rowEdges[r + 1] - m_rowEdges[r]);
				}
			}
		}
		if (m_info.isShowGridLines())
		{
			dc.setPen(GRID);
			// Starts at 1: each line lies a pixel before an edge, at the bottom or right of a
			// cell, and none runs along the headers.
			for (int r = 1; r <= m_rows.length; r++)
				dc.line(m_nHeaderWidth, m_rowEdges[r] - 1, right - 1, m_rowEdges[r] - 1);
			for (int c = 1; c <= m_cols.length; c++)
				dc.line(m_colEdges[c] - 1, m_nHeaderHeight, m_colEdges[c] - 1, bottom - 1);
		}
		CellFormatPainter.paintBorders(dc, m_sheet, m_rows, m_rowEdges, m_cols, m_colEdges);
		paintText(dc);
		if (m_view.getBookViewInfo().isShowTypeMarkers())
			paintTypeMarkers(dc);
		if (m_sheet.getPivotRangeCount() > 0)
			new PivotButtonPainter(new PivotView(m_view), m_view.getActivePane()).paint(dc, m_sheet, x, y, width, height);
		if (m_sheet.hasDrawing())
			new ShapePainter(this, m_rows, m_rowEdges, m_cols, m_colEdges).paint(dc, m_sheet, sel.getDrawingSelection(),
				new Rectangle(m_nHeaderWidth, m_nHeaderHeight, m_bounds.width - m_nHeaderWidth, m_nGridBottom - m_nHeaderHeight));
		paintHeaders(dc, sel);
		// Tabs are painted last, over the bottom row that may reach past the grid bottom.
		paintTabs(dc);
	}

	/** Lays out the rows and columns that the window shows, as paint does, for rangeToPos. */
	public SheetPainter laidOut()
	{
		DrawContext dc = m_view.getAdapter().getDC();
		try
		{
			// layout needs a DC for text widths; the DC is released even when layout throws.
			layout(dc);
		}
		finally
		{
			m_view.getAdapter().release(dc);
		}
		return this;
	}

	/**
	 * The pixels of the place from row1, col1 to row2, col2 of the last layout, each plus an offset
	 * in 1/256 of the row's height or 1/1024 of the column's width; rows and columns off the screen
	 * are measured on from its edges.
	 */
	public void rangeToPos(int row1, short dy1, int col1, short dx1, int row2, short dy2, int col2, short dx2, Margins pos)
	{
		pos.set(pos(m_cols, m_colEdges, col1, dx1, 1024, false), pos(m_rows, m_rowEdges, row1, dy1, 256, true),
			pos(m_cols, m_colEdges, col2, dx2, 1024, false), pos(m_rows, m_rowEdges, row2, dy2, 256, true));
	}

	// the pixel edge before item plus part/scale of its size
	private int pos(int[] items, int[] edges, int item, int part, int scale, boolean bRow)
	{
		int i = 0;
		while (i < items.length && items[i] < item)
			i++;
		int p = edges[i];
		// Before the first shown item, measures back from its edge: with rows of 20 pixels from
		// row 8 at edge 20, row 5 starts at 20 - 60 = -40.
		for (int k = item; i == 0 && items.length > 0 && k < items[0]; k++)
			p -= bRow ? rowToPixels(k) : colToPixels(k);
		// Past the last shown item, adds the sizes from the one after it up to item onto the end
		// edge. An item in a gap between shown ones gets the edge of the next shown one.
		for (int k = i == items.length && i > 0 ? items[i - 1] + 1 : item; k < item; k++)
			p += bRow ? rowToPixels(k) : colToPixels(k);
		// The offset is clamped to 0..scale so it stays inside the item: dx 512 of 1024 in a 70
		// pixel column adds 35.
		return p + (bRow ? rowToPixels(item) : colToPixels(item)) * Math.max(0, Math.min(part, scale)) / scale;
	}

	/** The topmost shape of the sheet at the point, or null. */
	public app.props.ShapeBase hitShape(int x, int y)
	{
		if (!m_sheet.hasDrawing())
			return null;
		DrawContext dc = m_view.getAdapter().getDC();
		try
		{
			layout(dc);
		}
		finally
		{
			m_view.getAdapter().release(dc);
		}
		return new ShapePainter(this, m_rows, m_rowEdges, m_cols, m_colEdges).hit(m_sheet.getDrawingImpl(), x, y);
	}

	/** What hit returns: a cell, a header, the corner, a column or row edge, the fill handle. */
	public static final int HIT_NONE = -1, HIT_CELL = 0, HIT_COL_HEADER = 1, HIT_ROW_HEADER = 2, HIT_CORNER = 3,
		HIT_COL_EDGE = 4, HIT_ROW_EDGE = 5, HIT_FILL = 6, HIT_DROPDOWN = 7, HIT_TAB = 8;

	/**
	 * Finds what lies at the point: rc gets the row and column (the column of a column header,
	 * the row of a row header; a point past the grid gets the next row or column off it). On a
	 * sheet tab rc[1] gets the sheet's index.
	 */
	public int hit(int x, int y, int[] rc)
	{
		DrawContext dc = m_view.getAdapter().getDC();
		int tab = -1;
		try
		{
			layout(dc);
			// Tabs are found while the DC is held, since their widths need it.
			if (y >= m_nGridBottom && y < m_bounds.height)
				tab = tabAt(dc, x);
		}
		finally
		{
			m_view.getAdapter().release(dc);
		}
		rc[0] = find(m_rows, m_rowEdges, y);
		rc[1] = tab >= 0 ? tab : find(m_cols, m_colEdges, x);
		if (tab >= 0)
			return HIT_TAB;
		if (y >= m_nGridBottom || x >= m_bounds.width)
			return HIT_NONE;
		if (y < m_nHeaderHeight)
		{
			if (x < m_nHeaderWidth)
				return HIT_CORNER;
			// On an edge, rc gets the column (or row) left of (above) it.
			int c = edgeIndex(m_colEdges, x);
			if (c > 0)
				rc[1] = m_cols[c - 1];
			return c > 0 ? HIT_COL_EDGE : HIT_COL_HEADER;
		}
		if (x < m_nHeaderWidth)
		{
			int r = edgeIndex(m_rowEdges, y);
			if (r > 0)
				rc[0] = m_rows[r - 1];
			return r > 0 ? HIT_ROW_EDGE : HIT_ROW_HEADER;
		}
		Rectangle button = new Rectangle();
		if (getDropdownButton(button) && button.contains(x, y))
			return HIT_DROPDOWN;
		// The fill handle is the small square at the lower right corner of the selection.
		Selection sel = m_view.getSelection();
		if (sel.getAreaCount() == 1 && m_info.isAllowAutoFill())
		{
			RangeRef2 area = sel.getAreaConst(0);
			int fx = edge(m_cols, m_colEdges, area.getCol2(), true), fy = edge(m_rows, m_rowEdges, area.getRow2(), true);
			// Within 3 pixels of the corner, matching the 7 pixel square paintSelections draws
			// from right - 4, bottom - 4.
			if (fx >= 0 && fy >= 0 && Math.abs(x - fx) <= 3 && Math.abs(y - fy) <= 3)
				return HIT_FILL;
		}
		return HIT_CELL;
	}

	/** The pixel bounds of a shown cell; false when it is not shown. Call after hit or paint. */
	public boolean getCellRect(int row, int col, Rectangle rc)
	{
		int left = edge(m_cols, m_colEdges, col, false), right = edge(m_cols, m_colEdges, col, true);
		int top = edge(m_rows, m_rowEdges, row, false), bottom = edge(m_rows, m_rowEdges, row, true);
		rc.setBounds(left, top, right - left, bottom - top);
		return left >= 0 && top >= 0 && right > left && bottom > top;
	}

	/**
	 * The bounds of the dropdown button that the active cell shows right of it when a list
	 * validation applies to it; false when there is none.
	 */
	private boolean getDropdownButton(Rectangle rc)
	{
		SelectionRequest rule = m_sheet.getValidation(m_view.getActiveRow(), m_view.getActiveCol());
		if (rule == null || !rule.hasDropdown() || !getCellRect(m_view.getActiveRow(), m_view.getActiveCol(), rc))
			return false;
		// A button right of the cell, as high as the cell and at most 17 pixels wide.
		rc.setBounds(rc.x + rc.width, rc.y, Math.min(rc.height, 17), rc.height);
		return true;
	}

	private void paintDropdownButton(DrawContext dc)
	{
		Rectangle b = new Rectangle();
		if (!getDropdownButton(b))
			return;
		dc.setFill(CONTROL);
		dc.setPen(SHADOW);
		dc.fillRect(b.x, b.y, b.width, b.height);
		dc.drawRect(b.x, b.y, b.width - 1, b.height - 1);
		// A small triangle pointing down.
		dc.setPen(CONTROL_TEXT);
		int cx = b.x + b.width / 2, cy = b.y + b.height / 2 - 1;
		// Lines of 7, 5, 3 and 1 pixels form the triangle.
		for (int i = 0; i < 4; i++)
			dc.line(cx - 3 + i, cy + i, cx + 3 - i, cy + i);
	}

	/** The row or column at the pixel position; before the first shown one it is that one less one. */
	private static int find(int[] items, int[] edges, int pos)
	{
		if (items.length == 0)
			return 0;
		if (pos < edges[0])
			return Math.max(items[0] - 1, 0);
		for (int i = 0; i < items.length; i++)
			if (pos < edges[i + 1])
				return items[i];
		return items[items.length - 1] + 1;
	}

	/** The index of the edge within 2 pixels of pos, 0 when none. */
	private static int edgeIndex(int[] edges, int pos)
	{
		for (int i = 1; i < edges.length; i++)
			if (Math.abs(edges[i] - 1 - pos) <= 2)
				return i;
		return 0;
	}

	/** The last row and column shown in full in the scrolling pane: {row, col}. */
	public int[] getLastVisible()
	{
		int[] rc = new int[2];
		// Called only to lay out with a DC; its result is overwritten below.
		hit(0, 0, rc);
		// The second to last is taken because the last may be cut off by the window edge. With one
		// item or none, the top row or left column is used.
		rc[0] = m_rows.length > 1 ? m_rows[m_rows.length - 2] : m_view.getTopRow();
		rc[1] = m_cols.length > 1 ? m_cols[m_cols.length - 2] : m_view.getLeftCol();
		return rc;
	}

	private void paintText(DrawContext dc)
	{
		SheetController ctl = (SheetController)m_view.getController();
		dc.setTextColor(WINDOW_TEXT);
		for (int r = 0; r < m_rows.length; r++)
		{
			for (int c = 0; c < m_cols.length; c++)
			{
				String text = shownText(m_rows[r], m_cols[c]);
				if (ctl != null && ctl.isEditing(m_sheet, m_rows[r], m_cols[c]))
				{
					if (ctl.showsInCellArea())
					{
						continue;
					}
					// The text being edited covers the cell and the empty ones on its right.
					text = ctl.getEditText();
					dc.setFill(WINDOW);
					// One pixel short on the right and bottom so the grid lines, drawn a pixel
					// before each edge, stay.
					dc.fillRect(m_colEdges[c], m_rowEdges[r], m_colEdges[c + 1] - m_colEdges[c] - 1, m_rowEdges[r + 1] - m_rowEdges[r] - 1);
				}
				if (text.length() == 0)
				{
					continue;
				}
				// Text on one line runs on to the right over empty cells; numbers stay right-aligned in theirs.
				boolean bNumber = m_sheet.getType(m_rows[r], m_cols[c]) == CellValue.eNumber && text.charAt(0) != '=';
				long align = CellFormatPainter.prepareText(dc, m_sheet, m_rows[r], m_cols[c], zoom, bNumber ? DrawContext.DT_RIGHT : 0);
				// The text box is inset 2 pixels on the left and 3 on the right, 5 in all, as set
				// below.
				int end = c + 1, width = m_colEdges[end] - m_colEdges[c] - 5;
				// a number too wide for its cell shows as #### across it
				if (bNumber && (align >> 32) == 0 && dc.getTextWidth(text) > width && !(ctl != null && ctl.isEditing(m_sheet, m_rows[r], m_cols[c])))
					text = "#".repeat(Math.max(0, width / dc.getTextWidth("#")));
				// One line means neither DT_WORDBREAK nor any of the upper 32 bits of align is
				// set.
				boolean bOneLine = (align & (DrawContext.DT_WORDBREAK | -1L << 32)) == 0;
				// Runs on only across shown columns whose cells are empty; hidden columns are not
				// in m_cols, so text passes over them.
				while (!bNumber && bOneLine && end < m_cols.length && dc.getTextWidth(text) > m_colEdges[end] - m_colEdges[c] - 4
					&& isEmpty(m_rows[r], m_cols[end]))
				{
					end++;
				}
				// One pixel short in height to keep the bottom grid line.
				m_cell.setBounds(m_colEdges[c] + 2, m_rowEdges[r], m_colEdges[end] - m_colEdges[c] - 5, m_rowEdges[r + 1] - m_rowEdges[r] - 1);
				dc.drawText(text, m_cell, align);
			}
		}
		// Restores the view font and text color for what is drawn next, since each cell's
		// formatting is set on the same context.
		dc.setFont(m_font);
		dc.setTextColor(WINDOW_TEXT);
	}

	/** The text of a cell as the view shows it: its formula with ShowFormulas, a zero not without ShowZeroValues. */
	private String shownText(int row, int col)
	{
		String text = m_sheet.getFormattedText(row, col);
		Cell cell = m_sheet.getCell(row, col);
		try
		{
			if (cell != null && cell.isFormula() && m_info.isShowFormulas())
				return m_sheet.getEntry(row, col);
		}
		catch (CellException e)
		{
			// When the entry can't be read, the formatted text is shown.
			return text;
		}
		// Hides zero only in number cells, formulas whose value is 0 included.
		return cell != null && !m_info.isShowZeroValues() && cell.m_value.getType() == CellValue.eNumber && cell.m_value.getNumber() == 0 ? "" : text;
	}

	/** A small square at the upper left of each cell that is not empty, colored by what it holds (palette: formula red, number blue, text green, logical purple, error orange). */
	private void paintTypeMarkers(DrawContext dc)
	{
		for (int r = 0; r < m_rows.length; r++)
			for (int c = 0; c < m_cols.length; c++)
			{
				Cell cell = m_sheet.getCell(m_rows[r], m_cols[c]);
				// A formula with an empty value still gets a marker.
				if (cell == null || cell.m_value.getType() == CellValue.eEmpty && !cell.isFormula())
					continue;
				// Formulas take color 10 whatever their value. Other cells take the table entry at
				// their value type, so the table needs one for each type that reaches here.
				dc.setFill(cell.isFormula() ? 10 : new int[] { 12, 12, 17, 20, 52 }[cell.m_value.getType()]);
				dc.fillRect(m_colEdges[c] + 1, m_rowEdges[r] + 1, 4, 4);
			}
	}

	private boolean isEmpty(int row, int col)
	{
		return m_sheet.getType(row, col) == CellValue.eEmpty;
	}

	private static boolean isSelected(Selection sel, int row, int col)
	{
		for (int i = sel.getAreaCount(); --i >= 0; )
		{
			RangeRef2 area = sel.getAreaConst(i);
			if (row >= area.getRow1() && row <= area.getRow2() && col >= area.getCol1() && col <= area.getCol2())
			{
				return true;
			}
		}
		return false;
	}

	private void paintHeaders(DrawContext dc, Selection sel)
	{
		dc.setTextColor(CONTROL_TEXT);
		dc.setPen(SHADOW);
		if (m_nHeaderHeight > 0)
		{
			TextBuffer name = new TextBuffer();
			for (int c = 0; c < m_cols.length; c++)
			{
				name.m_nLength = 0;
				CellRefUtil.formatColNr(m_cols[c], name);
				paintHeader(dc, name.toString(), m_colEdges[c], 0, m_colEdges[c + 1] - m_colEdges[c], m_nHeaderHeight,
					m_cols[c] >= 0 && isColSelected(sel, m_cols[c]));
			}
		}
		if (m_nHeaderWidth > 0)
		{
			for (int r = 0; r < m_rows.length; r++)
			{
				paintHeader(dc, Integer.toString(m_rows[r] + 1), 0, m_rowEdges[r], m_nHeaderWidth, m_rowEdges[r + 1] - m_rowEdges[r],
					isRowSelected(sel, m_rows[r]));
			}
		}
		if (m_nHeaderWidth > 0 && m_nHeaderHeight > 0)
		{
			paintHeader(dc, "", 0, 0, m_nHeaderWidth, m_nHeaderHeight, false);
		}
	}

	/**
	 * The column letters in boxes h high above the columns, and the row numbers in boxes w wide
	 * left of the rows, of a printed page (none where the size is 0).
	 */
	public void paintHeadings(DrawContext dc, int[] rows, int[] rowEdges, int[] cols, int[] colEdges, int w, int h)
	{
		dc.setFont(m_font);
		dc.setTextColor(CONTROL_TEXT);
		dc.setPen(SHADOW);
		TextBuffer name = new TextBuffer();
		for (int c = 0; h > 0 && c < cols.length; c++)
		{
			name.m_nLength = 0;
			CellRefUtil.formatColNr(cols[c], name);
			// The headings sit outside the cells, above rowEdges[0] and left of colEdges[0], so
			// the caller leaves h and w free there.
			paintHeader(dc, name.toString(), colEdges[c], rowEdges[0] - h, colEdges[c + 1] - colEdges[c], h, false);
		}
		for (int r = 0; w > 0 && r < rows.length; r++)
			paintHeader(dc, Integer.toString(rows[r] + 1), colEdges[0] - w, rowEdges[r], w, rowEdges[r + 1] - rowEdges[r], false);
	}

	private void paintHeader(DrawContext dc, String text, int x, int y, int w, int h, boolean bSelected)
	{
		dc.setFill(bSelected ? HEADER_SELECTED : CONTROL);
		dc.fillRect(x, y, w, h);
		// Only the right and bottom lines; the neighbors' lines close each box.
		dc.line(x + w - 1, y, x + w - 1, y + h - 1);
		dc.line(x, y + h - 1, x + w - 1, y + h - 1);
		m_cell.setBounds(x, y, w, h);
		dc.drawText(text, m_cell, DrawContext.DT_CENTER);
	}

	private static boolean isColSelected(Selection sel, int col)
	{
		for (int i = sel.getAreaCount(); --i >= 0; )
		{
			RangeRef2 area = sel.getAreaConst(i);
			if (col >= area.getCol1() && col <= area.getCol2())
				return true;
		}
		return false;
	}

	private static boolean isRowSelected(Selection sel, int row)
	{
		for (int i = sel.getAreaCount(); --i >= 0; )
		{
			RangeRef2 area = sel.getAreaConst(i);
			if (row >= area.getRow1() && row <= area.getRow2())
				return true;
		}
		return false;
	}

	/**
	 * The tabs from the first shown one on, which is moved so that the active tab shows; the
	 * active tab is white and the other selected (grouped) tabs are lighter than the rest.
	 */
	private void paintTabs(DrawContext dc)
	{
		if (m_nGridBottom == m_bounds.height)
		{
			return;
		}
		BookWindow window = m_view.getBookViewInfo();
		Workbook book = m_view.getBook();
		int active = window.getActiveSheetIndex(), first = active, right = 4 + dc.getTextWidth(book.getSheet(active).getName()) + 16;
		// Walks back from the active tab while all tabs up to it still fit. Each tab is 16 pixels
		// wider than its name, and the strip starts at 4.
		while (first > 0 && (right += dc.getTextWidth(book.getSheet(first - 1).getName()) + 16) <= m_bounds.width)
			first--;
		// Keeps the stored first tab unless the active one would then be off either side: with
		// active 5 and first 3, a stored 0 becomes 3 and a stored 7 becomes 5.
		window.setFirstShownSheetTab(Math.max(Math.min(window.getFirstShownSheetTab(), active), first));
		dc.setFill(CONTROL);
		dc.fillRect(0, m_nGridBottom, m_bounds.width, TAB_HEIGHT);
		dc.setPen(SHADOW);
		dc.line(0, m_nGridBottom, m_bounds.width, m_nGridBottom);
		dc.setTextColor(CONTROL_TEXT);
		int x = 4;
		for (int i = window.getFirstShownSheetTab(); i < book.getSheetCount() && x < m_bounds.width; i++)
		{
			String name = book.getSheet(i).getName();
			int w = dc.getTextWidth(name) + 16;
			boolean bActive = i == window.getActiveSheetIndex();
			dc.setFill(bActive ? WINDOW : window.isSheetSelected(i) ? HEADER_SELECTED : CONTROL);
			dc.fillRect(x, m_nGridBottom, w, TAB_HEIGHT - 3);
			dc.line(x, m_nGridBottom, x, m_nGridBottom + TAB_HEIGHT - 4);
			dc.line(x, m_nGridBottom + TAB_HEIGHT - 4, x + w, m_nGridBottom + TAB_HEIGHT - 4);
			dc.line(x + w, m_nGridBottom, x + w, m_nGridBottom + TAB_HEIGHT - 4);
			m_cell.setBounds(x, m_nGridBottom, w, TAB_HEIGHT - 3);
			dc.drawText(name, m_cell, DrawContext.DT_CENTER);
			x += w;
		}
	}

	/** The sheet whose tab paintTabs draws at x, or -1. */
	private int tabAt(DrawContext dc, int px)
	{
		Workbook book = m_view.getBook();
		int x = 4;
		for (int i = m_view.getBookViewInfo().getFirstShownSheetTab(); i < book.getSheetCount() && x < m_bounds.width; i++)
		{
			// Must measure tabs as paintTabs draws them, from 4 with name width plus 16 and in the
			// font layout set. Otherwise a click finds the wrong sheet.
			x += dc.getTextWidth(book.getSheet(i).getName()) + 16;
			if (px >= 4 && px < x)
				return i;
		}
		return -1;
	}

	/**
	 * Outlines the area that holds the active cell, or only the active cell when there are more
	 * areas, with the adapter's selection line.
	 */
	public void paintSelections(DrawContext dc, int x, int y, int width, int height)
	{
		layout(dc);
		Selection sel = m_view.getSelection();
		int row1 = m_view.getActiveRow(), col1 = m_view.getActiveCol(), row2 = row1, col2 = col1;
		if (sel.getAreaCount() == 1)
		{
			RangeRef2 area = sel.getAreaConst(0);
			row1 = area.getRow1();
			col1 = area.getCol1();
			row2 = area.getRow2();
			col2 = area.getCol2();
		}
		// edge clips a range partly off the screen to the shown edges. A range wholly off gives
		// -1, and nothing is drawn.
		int left = edge(m_cols, m_colEdges, col1, false), right = edge(m_cols, m_colEdges, col2, true);
		int top = edge(m_rows, m_rowEdges, row1, false), bottom = edge(m_rows, m_rowEdges, row2, true);
		if (left < 0 || right < 0 || top < 0 || bottom < 0 || m_sheet.isChartSheet())
		{
			return;
		}
		// the outline and the fill handle stay above the sheet tabs
		Shape clip = dc.getGraphics().getClip();
		dc.getGraphics().clipRect(0, 0, m_bounds.width, m_nGridBottom);
		dc.setPen(m_view.getAdapter().getSelLineColor());
		int lw = m_info.getShowSelections() != 0 ? m_view.getAdapter().getSelLineWidth() : 0;
		for (int i = 0; i < lw; i++)
		{
			// Draws lw nested rectangles centered on the cell edges: for lw 3 they start at
			// offsets -1, 0 and 1.
			dc.drawRect(left - lw / 2 + i, top - lw / 2 + i, right - left + lw - 2 * i, bottom - top + lw - 2 * i);
		}
		// the fill handle, where hit finds it: a small square on the lower right corner of one area
		if (sel.getAreaCount() == 1 && m_info.isAllowAutoFill() && lw > 0)
		{
			dc.setFill(m_view.getAdapter().getSelLineColor());
			// Keep in step with the 3 pixel reach hit uses for HIT_FILL.
			dc.fillRect(right - 4, bottom - 4, 7, 7);
		}
		// The clip is restored before the dropdown button.
		dc.getGraphics().setClip(clip);
		paintDropdownButton(dc);
	}

	/**
	 * The pixel edge before (or after) the row or column, clipped to the shown ones; -1 when the
	 * range lies wholly off the shown part.
	 */
	private static int edge(int[] items, int[] edges, int item, boolean bAfter)
	{
		if (items.length == 0)
			return -1;
		for (int i = 0; i < items.length; i++)
		{
			if (items[i] == item)
				return edges[bAfter ? i + 1 : i];
		}
		int k = 0;
		while (k < items.length && items[k] < item)
			k++;
		if (bAfter)
			return item > items[items.length - 1] ? edges[items.length] : (item < items[0] ? -1 : edges[k]);
		// A range start before the first shown item is clipped to the first edge; one past the
		// last is wholly off.
		return item < items[0] ? edges[0] : (item > items[items.length - 1] ? -1 : edges[k]);
	}
}
