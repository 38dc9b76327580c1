package R;

import text.collation.CopyContext;
import text.collation.Registrant;

import app.props.ShapeSelection;

/**
 * The cell selection of one sheet in one window: its areas, header flags and the active cell.
 * It belongs to the sheet's view info and hooks itself to that sheet on first use.
 */
public class Selection extends AreaSelection
{
	private final transient SheetViewInfo m_info;
	private int m_activeRow;
	private int m_activeCol;
	private boolean m_bHooked;

	Selection(SheetViewInfo info)
	{
		super(info.getSheet().getBook().getGroup());
		m_info = info;
		// A new selection holds one area at the first cell, matching the active cell (0, 0).
		newArea().set(0, 0);
	}

	protected Selection(Selection src, CopyContext context)
	{
		super(src, context);
		m_info = src.m_info;
	}

	@Override
	protected void copyFrom(Registrant registrant, CopyContext context)
	{
		super.copyFrom(registrant, context);
		m_activeRow = ((Selection)registrant).m_activeRow;
		m_activeCol = ((Selection)registrant).m_activeCol;
		// A copied selection counts as hooked, so checkNeedsHooked never adds it to the sheet.
		m_bHooked = true;
	}

	@Override
	protected void checkNeedsHooked()
	{
		if (!m_bHooked)
		{
			// The flag is set first, so the sheet gets this selection only once.
			m_bHooked = true;
			_add(m_info.getSheet());
		}
	}

	/** Repaints the windows' views of the sheet. */
	@Override
	protected void invalidate()
	{
		m_info.invalidate();
	}

	public int getActiveRow()
	{
		return m_activeRow;
	}

	public int getActiveCol()
	{
		return m_activeCol;
	}

	/**
	 * Moves the active cell; a cell outside every selected area makes it the only selected cell.
	 */
	public void setActiveCell(int row, int col)
	{
		boolean inside = false;
		// Stops at the first area, from the last, that holds the cell.
		for (int i = getAreaCount(); !inside && --i >= 0; )
			inside = getAreaConst(i).contains(row, col);
		// The active cell is set before the repaint or reselect, so both see the new cell.
		m_activeRow = row;
		m_activeCol = col;
		if (inside)
			invalidate();
		else
			setSelection(row, col, row, col, row, col, row, col);
	}

	/**
	 * Selects one area, from the anchor corner (anchorRow, anchorCol), with the active cell at
	 * (row, col).
	 */
	public void setSelection(int row1, int col1, int row2, int col2, int anchorRow, int anchorCol,
			int row, int col)
	{
		Area area = new Area(row1, col1, row2, col2);
		m_activeRow = row;
		m_activeCol = col;
		set(area);
	}

	/**
	 * Selects the areas; the active cell goes to the first cell of the first area.
	 */
	void setAreas(Area.Array areas)
	{
		// An empty array clears the areas but leaves the active cell where it was.
		if (areas.getSize() > 0)
		{
			m_activeRow = areas.get(0).getRow1();
			m_activeCol = areas.get(0).getCol1();
		}
		clearAreas();
		add(areas);
	}

	/**
	 * Drops the areas when the sheet is protected so that neither locked (1024) nor unlocked
	 * (16384) cells may be selected.
	 */
	public void checkProtection()
	{
		Sheet sheet = m_info.getSheet();
		if (sheet.isProtected() && !sheet.isAllowed(1024) && !sheet.isAllowed(16384))
			clearAreas();
	}

	// ---- what a file reader sets

	/** Adds an area as a file's selection record gives it. */
	public void addArea(int row1, int col1, int row2, int col2, BiffWorkbookReader reader)
	{
		add(row1, col1, row2, col2);
	}

	/** Sets the active cell as a file gives it (ref: the index of its area). */
	public void setActiveCell(int row, int col, int ref, BiffWorkbookReader reader)
	{
		m_activeRow = row;
		m_activeCol = col;
	}

	private ShapeSelection m_drawingSelection;

	/** The selected drawing objects of the sheet, made on first use. */
	public ShapeSelection getDrawingSelection()
	{
		// Tied to the sheet's drawing when first asked for; later calls return the same object.
		if (m_drawingSelection == null)
			m_drawingSelection = new ShapeSelection(m_info.getSheet().getDrawingImpl());
		return m_drawingSelection;
	}
}
