package R;

/**
 * The view state of one sheet in one window: whether its tab is selected, its cell selection,
 * scroll position, frozen panes, scale and the show and allow flags.
 */
public class SheetViewInfo
{
	private final Sheet m_sheet;
	private final BookWindow m_window;
	private final Selection m_selection;
	/**
	 * Made on first use by getAPI and then reused, so each info has at most one view.
	 */
	private transient SheetView m_api;
	private boolean m_bSelected;

	// scroll position of the active pane (the lower right one when panes are frozen)
	private int m_topRow;
	private int m_leftCol;
	// frozen panes: the first row and column of the upper left panes and their sizes
	private boolean m_bFrozen;
	private int m_topRowUpper;
	private int m_leftColLeft;
	private int m_splitY;
	private int m_splitX;
	private int m_fixedRow1;
	private int m_fixedRows;
	private int m_fixedCol1;
	private int m_fixedCols;

	private int m_minRow;
	private int m_minCol;
	private int m_maxRow = RangeRef2.MAX_ROW;
	private int m_maxCol = RangeRef2.MAX_COL;
	private int m_scale = 100;
	private short m_showHScrollbar = 1;
	private short m_showVScrollbar = 1;
	private short m_showSelections = 1;
	private boolean m_bShowGridLines = true;
	private boolean m_bShowRowHeading = true;
	private boolean m_bShowColHeading = true;
	private boolean m_bShowZeroValues = true;
	private boolean m_bShowFormulas;
	private boolean m_bRowMode;
	private boolean m_bEnterMovesDown = true;
	// allow flags, one bit each, all set at first: arrows, autofill, cell text dialog, delete,
	// edit headers, fill range, formulas, in-cell editing, move range, object selections, resize,
	// selections, tabs
	private int m_allow = 0x1FFF;

	public SheetViewInfo(Sheet sheet, BookWindow window)
	{
		m_sheet = sheet;
		m_window = window;
		m_selection = new Selection(this);
		// The scrollbar flags start from the window's values. Later changes to the window do not
		// reach this sheet.
		m_showHScrollbar = window.m_showHScrollbar;
		m_showVScrollbar = window.m_showVScrollbar;
	}

	public Sheet getSheet()
	{
		return m_sheet;
	}

	public BookWindow getWindow()
	{
		return m_window;
	}

	public Color2 getBookView()
	{
		return m_window.getAPI();
	}

	public Selection getSelection()
	{
		return m_selection;
	}

	/** A view of this sheet for the API, made on first use. */
	public SheetView getAPI()
	{
		if (m_api == null)
			m_api = new SheetView(this);
		return m_api;
	}

	/** Tells the window's owner that the view of the sheet changed. */
	void invalidate()
	{
		m_window.notifyChanged();
	}

	public boolean isSelected()
	{
		return m_bSelected;
	}

	/**
	 * Selects or deselects the tab. With bClearOthers a sheet that joins or leaves the group
	 * keeps only its active cell selected.
	 */
	public void setSelected(boolean bSelected, boolean bClearOthers)
	{
		// The cells are cleared only when the tab state really changes, so selecting a tab that is
		// already selected keeps its cells.
		if (bSelected != m_bSelected && bClearOthers)
			clearSelection();
		m_bSelected = bSelected;
	}

	/** Leaves only the active cell selected. */
	public void clearSelection()
	{
		m_selection.setSelection(m_selection.getActiveRow(), m_selection.getActiveCol(),
				m_selection.getActiveRow(), m_selection.getActiveCol(),
				m_selection.getActiveRow(), m_selection.getActiveCol(),
				m_selection.getActiveRow(), m_selection.getActiveCol());
	}

	/** Takes the whole view state of src (the same sheet in another window). */
	void copyViewState(SheetViewInfo src)
	{
		// Fixed rows and columns, min and max limits, allow flags, row mode, the enter direction
		// and the file's view records are not copied. Nothing is invalidated.
		syncFrom(src);
		m_bSelected = src.m_bSelected;
		m_bFrozen = src.m_bFrozen;
		m_topRowUpper = src.m_topRowUpper;
		m_leftColLeft = src.m_leftColLeft;
		m_splitY = src.m_splitY;
		m_splitX = src.m_splitX;
		m_scale = src.m_scale;
		m_showHScrollbar = src.m_showHScrollbar;
		m_showVScrollbar = src.m_showVScrollbar;
		m_bShowGridLines = src.m_bShowGridLines;
		m_bShowRowHeading = src.m_bShowRowHeading;
		m_bShowColHeading = src.m_bShowColHeading;
		m_bShowZeroValues = src.m_bShowZeroValues;
		m_bShowFormulas = src.m_bShowFormulas;
	}

	/** Takes the selection and scroll position of the active sheet of a group. */
	void syncFrom(SheetViewInfo src)
	{
		m_selection.setAreas(src.m_selection.getAreas());
		m_selection.setActiveCell(src.m_selection.getActiveRow(), src.m_selection.getActiveCol());
		m_topRow = src.m_topRow;
		m_leftCol = src.m_leftCol;
	}

	public int getTopRowInActivePane()
	{
		return m_topRow;
	}

	public int getLeftColInActivePane()
	{
		return m_leftCol;
	}

	/** Scrolls the active pane; with frozen panes it cannot scroll into the fixed rows. */
	void setTopRow(int row)
	{
		// For example, frozen at upper row 0 with splitY 3, setTopRow(1) scrolls to row 3, the
		// first row below the fixed ones.
		m_topRow = m_bFrozen ? Math.max(row, m_topRowUpper + m_splitY) : row;
		invalidate();
	}

	void setLeftCol(int col)
	{
		m_leftCol = m_bFrozen ? Math.max(col, m_leftColLeft + m_splitX) : col;
		invalidate();
	}

	/**
	 * Freezes the rows from topRow up to splitRow and the columns from leftCol up to splitCol;
	 * a split at 0 freezes nothing in that direction.
	 */
	void setFrozen(int topRow, int leftCol, int splitRow, int splitCol)
	{
		m_bFrozen = true;
		m_topRowUpper = topRow;
		m_leftColLeft = leftCol;
		// For example, setFrozen(2, 0, 5, 0) fixes 3 rows starting at row 2, freezes no columns,
		// and scrolls the active pane to row 5 and column 0.
		m_splitY = splitRow > 0 ? splitRow - topRow : 0;
		m_splitX = splitCol > 0 ? splitCol - leftCol : 0;
		m_topRow = splitRow > 0 ? splitRow : topRow;
		m_leftCol = splitCol > 0 ? splitCol : leftCol;
		invalidate();
	}

	void unfreeze()
	{
		// Only a frozen view scrolls back to where its upper and left panes started. An unfrozen
		// one keeps its scroll position.
		if (m_bFrozen)
		{
			m_topRow = m_topRowUpper;
			m_leftCol = m_leftColLeft;
		}
		m_bFrozen = false;
		m_splitX = m_splitY = 0;
		invalidate();
	}

	public boolean isFrozenPanes()
	{
		return m_bFrozen;
	}

	public int getTopRowInUpperPane()
	{
		return m_topRowUpper;
	}

	public int getLeftColInLeftPane()
	{
		return m_leftColLeft;
	}

	public int getSplitY()
	{
		return m_splitY;
	}

	public int getSplitX()
	{
		return m_splitX;
	}

	public int getFixedRow1()
	{
		return m_fixedRow1;
	}

	public void setFixedRow1(int row)
	{
		m_fixedRow1 = row;
	}

	public int getFixedRows()
	{
		return m_fixedRows;
	}

	public void setFixedRows(int rows)
	{
		m_fixedRows = rows;
	}

	public int getFixedCol1()
	{
		return m_fixedCol1;
	}

	public void setFixedCol1(int col)
	{
		m_fixedCol1 = col;
	}

	public int getFixedCols()
	{
		return m_fixedCols;
	}

	public void setFixedCols(int cols)
	{
		m_fixedCols = cols;
	}

	public int getMinRow()
	{
		return m_minRow;
	}

	public void setMinRow(int row)
	{
		m_minRow = row;
		invalidate();
	}

	public int getMinCol()
	{
		return m_minCol;
	}

	public void setMinCol(int col)
	{
		m_minCol = col;
		invalidate();
	}

	public int getMaxRow()
	{
		return m_maxRow;
	}

	public void setMaxRow(int row)
	{
		m_maxRow = row;
		invalidate();
	}

	public int getMaxCol()
	{
		return m_maxCol;
	}

	public void setMaxCol(int col)
	{
		m_maxCol = col;
		invalidate();
	}

	public int getScale()
	{
		return m_scale;
	}

	public void setScale(int scale)
	{
		m_scale = scale;
		invalidate();
	}

	public short getShowHScrollbar()
	{
		return m_showHScrollbar;
	}

	public void setShowHScrollbar(short value)
	{
		m_showHScrollbar = value;
		invalidate();
	}

	public short getShowVScrollbar()
	{
		return m_showVScrollbar;
	}

	public void setShowVScrollbar(short value)
	{
		m_showVScrollbar = value;
		invalidate();
	}

	public short getShowSelections()
	{
		return m_showSelections;
	}

	public void setShowSelections(short value)
	{
		m_showSelections = value;
		invalidate();
	}

	public boolean isShowGridLines()
	{
		return m_bShowGridLines;
	}

	public void setShowGridLines(boolean b)
	{
		m_bShowGridLines = b;
		invalidate();
	}

	public boolean isShowRowHeading()
	{
		return m_bShowRowHeading;
	}

	public void setShowRowHeading(boolean b)
	{
		m_bShowRowHeading = b;
		invalidate();
	}

	public boolean isShowColHeading()
	{
		return m_bShowColHeading;
	}

	public void setShowColHeading(boolean b)
	{
		m_bShowColHeading = b;
		invalidate();
	}

	public boolean isShowZeroValues()
	{
		return m_bShowZeroValues;
	}

	public void setShowZeroValues(boolean b)
	{
		m_bShowZeroValues = b;
		invalidate();
	}

	public boolean isShowFormulas()
	{
		return m_bShowFormulas;
	}

	public void setShowFormulas(boolean b)
	{
		m_bShowFormulas = b;
		invalidate();
	}

	public boolean isRowMode()
	{
		return m_bRowMode;
	}

	public void setRowMode(boolean b)
	{
		m_bRowMode = b;
		invalidate();
	}

	public boolean isEnterMovesDown()
	{
		return m_bEnterMovesDown;
	}

	public void setEnterMovesDown(boolean b)
	{
		m_bEnterMovesDown = b;
	}

	private boolean isAllow(int bit)
	{
		return (m_allow & bit) != 0;
	}

	/**
	 * The allow setters only store the bit and never invalidate, unlike the show setters.
	 */
	private void setAllow(int bit, boolean b)
	{
		m_allow = b ? m_allow | bit : m_allow & ~bit;
	}

	public boolean isAllowArrows() { return isAllow(1); }
	public void setAllowArrows(boolean b) { setAllow(1, b); }
	public boolean isAllowAutoFill() { return isAllow(2); }
	public void setAllowAutoFill(boolean b) { setAllow(2, b); }
	public boolean isAllowCellTextDlg() { return isAllow(4); }
	public void setAllowCellTextDlg(boolean b) { setAllow(4, b); }
	public boolean isAllowDelete() { return isAllow(8); }
	public void setAllowDelete(boolean b) { setAllow(8, b); }
	public boolean isAllowEditHeaders() { return isAllow(16); }
	public void setAllowEditHeaders(boolean b) { setAllow(16, b); }
	public boolean isAllowFillRange() { return isAllow(32); }
	public void setAllowFillRange(boolean b) { setAllow(32, b); }
	public boolean isAllowFormulas() { return isAllow(64); }
	public void setAllowFormulas(boolean b) { setAllow(64, b); }
	public boolean isAllowInCellEditing() { return isAllow(128); }
	public void setAllowInCellEditing(boolean b) { setAllow(128, b); }
	public boolean isAllowMoveRange() { return isAllow(256); }
	public void setAllowMoveRange(boolean b) { setAllow(256, b); }
	public boolean isAllowObjectSelections() { return isAllow(512); }
	public void setAllowObjectSelections(boolean b) { setAllow(512, b); }
	public boolean isAllowResize() { return isAllow(1024); }
	public void setAllowResize(boolean b) { setAllow(1024, b); }
	public boolean isAllowSelections() { return isAllow(2048); }
	public void setAllowSelections(boolean b) { setAllow(2048, b); }
	public boolean isAllowTabs() { return isAllow(4096); }
	public void setAllowTabs(boolean b) { setAllow(4096, b); }

	// ---- what a file reader sets

	/** The heading colours and the display options and extended view of the file's own view records. */
	private int m_headingFG = -1, m_headingBG = -1;
	private int m_displayOptions, m_extendedViewFlags;
	private int[] m_extendedView;

	/**
	 * These reader setters only store their values. setPane is the exception: it invalidates
	 * through setFrozen.
	 */
	public void setZoom(short zoom, BiffWorkbookReader reader)
	{
		m_scale = zoom;
	}

	/** The window record of the sheet: show flags, frozen panes (the pane record follows), the tab's selection, the top left cell. */
	public void setViewFlags(boolean showFormulas, boolean showGrid, boolean showHeadings, boolean frozen, boolean showZeros,
			boolean defaultGridColor, boolean rightToLeft, boolean showOutline, boolean frozenNoSplit, boolean selected,
			int topRow, int leftCol, BiffWorkbookReader reader)
	{
		m_bShowRowHeading = m_bShowColHeading = showHeadings;
		setViewFlagsCompat(showFormulas, showGrid, frozen, showZeros, defaultGridColor, rightToLeft, showOutline,
				frozenNoSplit, selected, topRow, leftCol, reader);
	}

	/** As setViewFlags, with the headings left as they are. */
	public void setViewFlagsCompat(boolean showFormulas, boolean showGrid, boolean frozen, boolean showZeros,
			boolean defaultGridColor, boolean rightToLeft, boolean showOutline, boolean frozenNoSplit, boolean selected,
			int topRow, int leftCol, BiffWorkbookReader reader)
	{
		m_bShowFormulas = showFormulas;
		m_bShowGridLines = showGrid;
		m_bShowZeroValues = showZeros;
		m_bSelected = selected;
		m_bFrozen = frozen;
		// Until a pane record comes, the scroll position and the frozen panes' first row and
		// column are the same cell.
		m_topRow = m_topRowUpper = topRow;
		m_leftCol = m_leftColLeft = leftCol;
	}

	/**
	 * The pane record: with frozen panes x columns and y rows stay in place, and the lower right
	 * pane shows from topRow, leftCol. A split that is not frozen is not kept.
	 */
	public void setPane(int x, int y, int topRow, int leftCol, int activePane, BiffWorkbookReader reader)
	{
		// Relies on setViewFlags having run first. It supplies the frozen flag and m_topRowUpper
		// and m_leftColLeft, and without the flag the record is ignored.
		if (!m_bFrozen)
			return;
		// For example, upper row 0, y 3 and topRow 10 freeze rows 0..2, and m_topRow becomes
		// max(3, 10) = 10. With y 0 no rows freeze and the top row is m_topRowUpper.
		setFrozen(m_topRowUpper, m_leftColLeft, y > 0 ? m_topRowUpper + y : 0, x > 0 ? m_leftColLeft + x : 0);
		m_topRow = Math.max(m_topRow, y > 0 ? topRow : m_topRowUpper);
		m_leftCol = Math.max(m_leftCol, x > 0 ? leftCol : m_leftColLeft);
	}

	/** The selection of a pane; the panes share one. */
	public Selection getSelection(int pane)
	{
		return m_selection;
	}

	public void setScrollPosition(int row, int col, BiffWorkbookReader reader)
	{
		m_topRow = row;
		m_leftCol = col;
	}

	/** Colours (palette indexes) of the headings' text and background. */
	public void setHeaderColors(int fg, int bg, BiffWorkbookReader reader)
	{
		m_headingFG = fg;
		m_headingBG = bg;
	}

	public void setDisplayOptions(boolean b1, boolean b2, boolean b3, BiffWorkbookReader reader)
	{
		// b1, b2 and b3 go to bits 1, 2 and 4, so b2 and b3 alone give 6.
		m_displayOptions = (b1 ? 1 : 0) | (b2 ? 2 : 0) | (b3 ? 4 : 0);
	}

	/** The extended view record: two colours, a cell, three styles and sixteen flags. */
	public void setExtendedView(int rgb1, int rgb2, int col, int row, short style1, short style2, short style3, boolean f0,
			boolean f1, boolean f2, boolean f3, boolean f4, boolean f5, boolean f6, boolean f7, boolean f10, boolean f11,
			boolean f12, boolean f14, boolean f15, BiffWorkbookReader reader)
	{
		m_extendedView = new int[] { rgb1, rgb2, col, row, style1, style2, style3 };
		// Flags 8, 9 and 13 have no parameter, so bit i holds the i-th entry here, not flag number
		// i. For example, f10 lands in bit 8 and f15 in bit 12.
		boolean[] f = { f0, f1, f2, f3, f4, f5, f6, f7, f10, f11, f12, f14, f15 };
		m_extendedViewFlags = 0;
		for (int i = 0; i < f.length; i++)
			if (f[i])
				m_extendedViewFlags |= 1 << i;
	}

	/** Back to the view of a new sheet: scrolled to the top, nothing frozen, at 100%. */
	public void resetView(BiffWorkbookReader reader)
	{
		// Only scroll position, frozen panes and scale are reset. Show flags, selection and tab
		// state stay as they were, and nothing is invalidated.
		m_bFrozen = false;
		m_splitX = m_splitY = 0;
		m_topRow = m_leftCol = m_topRowUpper = m_leftColLeft = 0;
		m_scale = 100;
	}
}
