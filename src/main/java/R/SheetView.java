package R;

import app.graphics.ColorPalette;
import app.graphics.DrawContext;
import app.graphics.Margins;
import app.props.ClientAnchor;
import app.props.ClientView;

import com.mirafen.CellException;

import text.RefFormat;

import ui.ViewAdapter;

import java.awt.Rectangle;
import java.io.IOException;

import editing.TextComponentBridge;

/**
 * The view of a book in a window: it shows the active sheet of its book window and keeps that
 * sheet's active cell, selection, scroll position and frozen panes through the sheet's view info.
 * The view made for one sheet view info (SheetViewInfo.getAPI) stays on that sheet.
 */
public class SheetView extends ui.ViewBase implements WindowOwner, InCellEditor, SheetModel
{
	/** The view's active cell when a cell edit starts. */
	public static class SelectionState
	{
		final int m_row, m_col;

		SelectionState(int row, int col)
		{
			m_row = row;
			m_col = col;
		}
	}

	/** The sheet as a cell edit sees it (this view). */
	final SheetModel sheetModel = this;
	private Workbook m_book;
	private BookWindow m_window;
	/** The sheet view info this view stays on, or null to follow the window's active sheet. */
	private final SheetViewInfo m_info;
	private transient Workbook2 m_bookModel;
	private transient boolean m_bRepaint = true;
	/** Whether a drop-down list of this view is open. */
	public boolean popupActive;
	transient boolean m_bInScrollMode;

	/**
	 * Every book event only repaints the view. None of them changes the view state.
	 */
	private final BookListener m_listener = new BookListener.Adapter() {
		@Override
		public void modified(int row, int column)
		{
			invalidate();
		}

		@Override
		public void bookUpdate(boolean force)
		{
			invalidate();
		}

		@Override
		public void modified(int top, int left, int bottom, int right, int row, int col, int nType, int nFonts)
		{
			invalidate();
		}

		@Override
		public void bookInited()
		{
			// a new or read book starts with no undo history
			if (m_controller instanceof SheetController)
				((SheetController) m_controller).getUndoAdapter().clearUndoableEdits();
			invalidate();
		}

		@Override
		public Object getBookModel()
		{
			return m_bookModel;
		}
	};

	public SheetView(Workbook book, ViewAdapter host)
	{
		super(book, host);
		m_info = null;
		open(book);
	}

	/**
	 * Joins the info's existing window instead of making one, and never registers m_listener with
	 * the book.
	 */
	SheetView(SheetViewInfo info)
	{
		super(info.getSheet().getBook(), null);
		m_info = info;
		m_book = info.getSheet().getBook();
		m_group = m_book.getGroup();
		m_window = info.getWindow();
	}

	/** Shows the book in a new window of it, starting from the book's saved window state. */
	private void open(Workbook book)
	{
		m_book = book;
		m_model = book;
		m_group = book.getGroup();
		m_window = new BookWindow(book, this);
		book.addWindow(m_window);
		m_window.init();
		// The saved window state is copied only when the book has one with an active sheet.
		// Otherwise the new window keeps what init gave it.
		if (book.window != null && book.window.getActiveSheet() != null)
		{
			m_window.copyViewState(book.window, null);
			m_window.refreshActiveSheet();
		}
		// The listener is added last, once m_book and m_window belong to the new book.
		book.addBookListener(m_listener);
	}

	/** Shows another book; this window of the old book goes away. */
	public void attach(Workbook book)
	{
		// Without this return, attaching the same book would drop its window and open a second
		// one.
		if (book == m_book)
			return;
		// The old book loses its listener and window before open replaces m_book, because after
		// that they can no longer be reached.
		m_book.removeBookListener(m_listener);
		m_book.removeWindow(m_window);
		open(book);
		invalidate();
	}

	/** Shows the book read from the file fileName, in a new book of this window's group. */
	public void attach(String fileName) throws CellException
	{
		Workbook book = new Workbook(m_group);
		// A failed read comes out as CellException before attach is reached, so the view keeps its
		// old book.
		try
		{
			book.read(fileName);
		}
		catch (IOException e)
		{
			throw new CellException(e);
		}
		attach(book);
	}

	SelectionState getSelectionState()
	{
		return new SelectionState(getActiveRow(), getActiveCol());
	}

	/** The view that an in-cell text area edits for. */
	InCellEditor getSSView()
	{
		return this;
	}

	/** A change of the text in the in-cell area goes to the edit (not a caret move, type 4). */
	@Override
	public void update(TextComponentBridge source, int type, int pos, int len)
	{
		if (type != 4 && m_controller instanceof SheetController)
			((SheetController)m_controller).areaChanged(source.getText());
	}

	/** Keeps the tab state of this window as the book's saved window state. */
	public void saveViewInfo()
	{
		if (m_book.window != m_window)
			m_book.window.copyViewState(m_window, null);
	}

	public void setBookModel(Workbook2 model)
	{
		m_bookModel = model;
	}

	public Workbook2 getBookModel()
	{
		return m_bookModel;
	}

	public void getLock()
	{
		m_book.getLock();
	}

	public void releaseLock()
	{
		m_book.releaseLock();
	}

	@Override
	public ColorPalette getPalette()
	{
		return m_book.getPalette();
	}

	/**
	 * The painter of the pane; it converts sizes as that pane shows them.
	 */
	public SheetPainter getPainter(int nPane, int nFlags)
	{
		return new SheetPainter(this);
	}

	/** The painter of the pane with the rows and columns shown laid out, for its rangeToPos. */
	public SheetPainter getPainter(int nPane)
	{
		return new SheetPainter(this).laidOut();
	}

	@Override
	public void paint(DrawContext dc, int x, int y, int width, int height)
	{
		new SheetPainter(this).paint(dc, x, y, width, height);
	}

	@Override
	public void paintSelections(DrawContext dc, int x, int y, int width, int height)
	{
		new SheetPainter(this).paintSelections(dc, x, y, width, height);
	}

	public Workbook getBook()
	{
		return m_book;
	}

	public BookWindow getBookViewInfo()
	{
		return m_window;
	}

	public SheetViewInfo getSheetViewInfo()
	{
		// With no info of its own, the view follows the window, so what it shows changes whenever
		// the active sheet changes.
		return m_info != null ? m_info : m_window.getActiveSheetViewInfo();
	}

	public Sheet getSheet()
	{
		return getSheetViewInfo().getSheet();
	}

	/** Makes the sheet the active one of the window. */
	public void setSheet(Sheet sheet)
	{
		m_window.setActiveSheet(sheet.getSheetNumber());
		invalidate();
	}

	public Selection getSelection()
	{
		return getSheetViewInfo().getSelection();
	}

	public int getActiveRow()
	{
		return getSelection().getActiveRow();
	}

	public int getActiveCol()
	{
		return getSelection().getActiveCol();
	}

	/**
	 * The pane that scrolls, numbered as files store it: 3 when the sheet is not split, else 0
	 * for the lower right, 1 the upper right and 2 the lower left pane.
	 */
	public int getActivePane()
	{
		SheetViewInfo info = getSheetViewInfo();
		// For example, frozen with splitX 2 and splitY 3 gives 0. splitY 3 alone gives 2, and
		// splitX 2 alone gives 1. Unfrozen gives 3 whatever the splits are.
		if (!info.isFrozenPanes() || (info.getSplitX() == 0 && info.getSplitY() == 0))
			return 3;
		return info.getSplitX() > 0 && info.getSplitY() > 0 ? 0 : info.getSplitY() > 0 ? 2 : 1;
	}

	public int getTopRow()
	{
		return getSheetViewInfo().getTopRowInActivePane();
	}

	public void setTopRow(int row)
	{
		getSheetViewInfo().setTopRow(row);
	}

	public int getLeftCol()
	{
		return getSheetViewInfo().getLeftColInActivePane();
	}

	public void setLeftCol(int col)
	{
		getSheetViewInfo().setLeftCol(col);
	}

	/**
	 * Freezes the panes above splitRow and left of splitCol, the upper ones starting at topRow
	 * and leftCol; a split at 0 freezes nothing in that direction.
	 */
	public void setFrozen(int topRow, int leftCol, int splitRow, int splitCol, boolean bSplitOnly)
	{
		getSheetViewInfo().setFrozen(topRow, leftCol, splitRow, splitCol);
	}

	public void unfreeze()
	{
		getSheetViewInfo().unfreeze();
	}

	/** Scrolls so that the cell shows in the scrolling pane, up and left or (in a window) down and right. */
	public void showCell(int row, int col)
	{
		if (row < getTopRow())
			setTopRow(row);
		if (col < getLeftCol())
			setLeftCol(col);
		// Without an adapter, last is the cell itself, so the view can only scroll up or left.
		int[] last = getAdapter() != null ? new SheetPainter(this).getLastVisible() : new int[] { row, col };
		if (row > last[0])
			setTopRow(getTopRow() + row - last[0]);
		if (col > last[1])
			setLeftCol(getLeftCol() + col - last[1]);
	}

	/**
	 * Selects the areas of text like "A1:B2,D4". A reference that cannot be read is refused with
	 * ReferenceException and leaves the selection as it was.
	 */
	public void setSelection(String text, RefFormat format) throws CellException
	{
		Area.Array areas = new Area.Array();
		// The text is read into a fresh array before anything changes, so a refused reference
		// leaves the selection alone.
		AreaRegion.textToAreas(text, areas);
		getSelection().setAreas(areas);
		clearShapeSelection();
	}

	/** Cells selected take the place of selected shapes. */
	void clearShapeSelection()
	{
		if (getSheet().hasDrawing())
			getSelection().getDrawingSelection().clearSelection();
	}

	/** Selects the characters from start to end of the text being edited. */
	public void setTextSelection(int start, int end) throws CellException
	{
		((SheetController)m_controller).setTextSelection(start, end);
	}

	/** Past the grid's edges (above or left of it means over the headers) the sheet scrolls a row or column. */
	@Override
	protected boolean autoScroll(int x, int y)
	{
		int[] rc = new int[2];
		SheetPainter painter = new SheetPainter(this);
		int hit = painter.hit(x, y, rc);
		int[] last = painter.getLastVisible();
		int top = getTopRow(), left = getLeftCol();
		// Past the last visible row, or off the grid with y above 0, scrolls down one row. The
		// column header or the corner scrolls up one row. The top row stays within 0..MAX_ROW.
		if (rc[0] > last[0] || (hit == SheetPainter.HIT_NONE && y > 0))
			setTopRow(Math.min(top + 1, RangeRef2.MAX_ROW));
		else if (hit == SheetPainter.HIT_COL_HEADER || hit == SheetPainter.HIT_CORNER)
			setTopRow(Math.max(top - 1, 0));
		if (rc[1] > last[1])
			setLeftCol(Math.min(left + 1, RangeRef2.MAX_COL));
		else if (hit == SheetPainter.HIT_ROW_HEADER || hit == SheetPainter.HIT_CORNER)
			setLeftCol(Math.max(left - 1, 0));
		// True only when the top row or left column really moved, which is false at the edges of
		// the sheet.
		return top != getTopRow() || left != getLeftCol();
	}

	public void invalidateSelection()
	{
		invalidate();
	}

	public boolean isRepaint()
	{
		return m_bRepaint;
	}

	/** With repaint off, changes are painted only once it is turned on again. */
	public void setRepaint(boolean bRepaint)
	{
		m_bRepaint = bRepaint;
		// Turning repaint back on invalidates the whole view, because invalidations made while it
		// was off were dropped.
		if (bRepaint)
			invalidate();
	}

	@Override
	public void invalidate(int x, int y, int width, int height)
	{
		// While repaint is off, invalidations are dropped, not queued.
		if (m_bRepaint)
			super.invalidate(x, y, width, height);
	}

	/** Paints what changed now instead of waiting for the host. */
	public void flushModifiedEvents()
	{
		updateGUI();
	}

	/** The window's state changed. */
	public void modified(int nWhat, int nArg)
	{
		invalidate();
	}

	public void attachRange(RangeImpl range)
	{
		range.attach(this);
	}

	/**
	 * Empties the range, then gives it the selected areas (bAreas), the window's selected sheets
	 * with the active one first (bSheets) and the header flags (bHeaders) of this view; with
	 * bAttach the range is attached to the view.
	 */
	public void prepareRange(RangeImpl range, boolean bAreas, boolean bSheets, boolean bHeaders, boolean bAttach)
	{
		Selection sel = getSelection();
		// The range is emptied first, so nothing from an earlier use stays in it.
		range._clear();
		if (bSheets)
		{
			// The other selected sheets are added from the highest index down, skipping the active
			// one. The active sheet is added once, after them.
			for (int i = m_book.getSheetCount(); --i >= 0; )
				if (i != m_window.getActiveSheetIndex() && m_window.isSheetSelected(i))
					range._add(m_book.getSheet(i));
			range._add(getSheet());
		}
		if (bAreas)
			range.add(sel.getAreas());
		if (bHeaders)
			range.setHeadersSelected(sel.isTopLeftHeaderSelected(), sel.isRowHeaderSelected(), sel.isColHeaderSelected());
		if (bAttach)
			range.attach(this);
	}

	/**
	 * Fits the widths of columns col1..col2 to their widest text in rows row1..row2 (columns with
	 * no text keep theirs); bAuto marks them as sized to fit.
	 */
	public void setColWidthAuto(int row1, int col1, int row2, int col2, boolean bAuto) throws CellException
	{
		getSheet().setColWidthAuto(row1, col1, row2, col2, bAuto);
	}

	/**
	 * Fits the heights of rows row1..row2 to the tallest font of their cells in columns col1..col2
	 * (all their cells with bAll); rows with no text get the default height. bAuto marks them as
	 * following their contents.
	 */
	public void setRowHeightAuto(int row1, int col1, int row2, int col2, boolean bAuto, boolean bAll) throws CellException
	{
		// With bAll the columns become 0..MAX_COL, and col1 and col2 are ignored.
		getSheet().setRowHeightAuto(row1, bAll ? 0 : col1, row2, bAll ? RangeRef2.MAX_COL : col2, bAuto);
	}

	/** The cell at x, y twips from the top-left of the sheet (the last row or column when past the end). */
	public void twipsToRC(int x, int y, CellPosition rc)
	{
		SheetDrawingClient client = (SheetDrawingClient) getSheet().getDrawingClient();
		int row = 0, col = 0;
		// rowStart and colStart are in points, so times 20 gives twips. For example, rows starting
		// at 0, 15 and 30 points with y at 400 twips give row 1, since 30 points is 600 twips. The
		// scan stops at MAX_ROW and MAX_COL.
		while (row < RangeRef2.MAX_ROW && client.rowStart(row + 1) * 20 <= y)
			row++;
		while (col < RangeRef2.MAX_COL && client.colStart(col + 1) * 20 <= x)
			col++;
		rc.set(row, col);
	}

	/**
	 * The pixels of the view where a place in points on the sheet lies, counted from the top-left
	 * cell shown at the view's zoom. Returns what the scrolling pane does not show of it: 1 a part
	 * before its top-left cell, 2 a part past the last cell shown in full (3 both), 0 none.
	 */
	public int objectPosToPixels(double left, double top, double right, double bottom, Margins pixels) throws CellException
	{
		SheetPainter painter = new SheetPainter(this);
		int flags = objectPosFlags(painter, left, top, right, bottom);
		Rectangle cell = new Rectangle();
		painter.getCellRect(getTopRow(), getLeftCol(), cell);
		SheetDrawingClient client = (SheetDrawingClient) getSheet().getDrawingClient();
		// s is pixels per point. At 96 dpi and zoom 100 it is 96 * 100 / 7200 = 1.333, so a place
		// 30 points past the first shown column lies 40 pixels right of cell.x.
		double x0 = client.colStart(getLeftCol()), y0 = client.rowStart(getTopRow()), s = painter.dpi * painter.zoom / 7200.0;
		// Pixels are offsets from the rectangle of the top-left cell shown, so a place before that
		// cell comes out left of cell.x or above cell.y.
		pixels.left = cell.x + (int) Math.round((left - x0) * s);
		pixels.top = cell.y + (int) Math.round((top - y0) * s);
		pixels.right = cell.x + (int) Math.round((right - x0) * s);
		pixels.bottom = cell.y + (int) Math.round((bottom - y0) * s);
		return flags;
	}

	/** A place in points in twips (20 a point); returns the flags of objectPosToPixels. */
	public int objectPosToTwips(double left, double top, double right, double bottom, Margins twips) throws CellException
	{
		int flags = objectPosFlags(new SheetPainter(this), left, top, right, bottom);
		// For example, 7.5 points is 150 twips. Values are rounded to the nearest twip.
		twips.left = (int) Math.round(left * 20);
		twips.top = (int) Math.round(top * 20);
		twips.right = (int) Math.round(right * 20);
		twips.bottom = (int) Math.round(bottom * 20);
		return flags;
	}

	// refuses a place with a negative or reversed side; else what of it the pane does not show
	private int objectPosFlags(SheetPainter painter, double left, double top, double right, double bottom) throws CellException
	{
		// This check runs before any Margins field is written, so a refused place leaves the
		// output as it was.
		if (left < 0 || top < 0 || right < left || bottom < top)
			throw new CellException((short) 37);
		int[] last = painter.getLastVisible();
		SheetDrawingClient client = (SheetDrawingClient) getSheet().getDrawingClient();
		boolean before = left < client.colStart(getLeftCol()) || top < client.rowStart(getTopRow());
		// Past means beyond the end of the last visible row or column, that is, beyond the start
		// of the one after it.
		boolean past = right > client.colStart(last[1] + 1) || bottom > client.rowStart(last[0] + 1);
		return (before ? 1 : 0) | (past ? 2 : 0);
	}

	/** The pixels of the cells of the range, with the flags of objectPosToPixels. */
	public int rangeToPixels(int row1, int col1, int row2, int col2, Margins pixels) throws CellException
	{
		SheetDrawingClient client = (SheetDrawingClient) getSheet().getDrawingClient();
		// The right and bottom edges are the starts of col2 + 1 and row2 + 1, so the last column
		// and row are covered in full.
		return objectPosToPixels(client.colStart(col1), client.rowStart(row1), client.colStart(col2 + 1), client.rowStart(row2 + 1), pixels);
	}

	/** The twips of the cells of the range, with the flags of objectPosToPixels. */
	public int rangeToTwips(int row1, int col1, int row2, int col2, Margins twips) throws CellException
	{
		SheetDrawingClient client = (SheetDrawingClient) getSheet().getDrawingClient();
		return objectPosToTwips(client.colStart(col1), client.rowStart(row1), client.colStart(col2 + 1), client.rowStart(row2 + 1), twips);
	}

	/** The view as the drawing layer sees it. */
	public ClientView getClientView() {
		// Made on first use and then kept, so every call returns the same client view.
		if (m_clientView == null)
			m_clientView = new SheetClientView(this);
		return m_clientView;
	}

	private SheetClientView m_clientView;

	/** The sheet view behind a drawing client view. */
	public static SheetView fromClientView(ClientView view) {
		// Only a view made by getClientView fits. Any other ClientView fails the cast with
		// ClassCastException.
		return ((SheetClientView) view).m_view;
	}

	/** Where a chart moved from a chart sheet onto this sheet is placed. */
	public ClientAnchor getDefaultFCChartClientAnchor()
	{
		// from the first cell shown, 8 columns wide and 15 rows high
		CellAnchor anchor = new CellAnchor();
		anchor.set(getLeftCol(), getTopRow(), getLeftCol() + 8, getTopRow() + 15);
		return anchor;
	}
}
