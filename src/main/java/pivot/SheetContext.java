package pivot;

import R.SheetController;
import R.SheetView;

import view.HitHandler;

/**
 * What the pivot mouse tools of a sheet work in: the sheet's controller.
 */
public class SheetContext
{
	private final SheetController m_controller;
	private final PivotView m_pivotView;

	public SheetContext(SheetController controller, SheetView view)
	{
		m_controller = controller;
		m_pivotView = new PivotView(view);
	}

	public SheetView getActiveSheetView()
	{
		return m_pivotView.getSheetView();
	}

	public PivotView getPivotView()
	{
		return m_pivotView;
	}

	/**
	 * Returns the same view as getPivotView.
	 */
	public PivotView getPivotDocument()
	{
		return m_pivotView;
	}

	/** The tool that selects the item of a label of the row area (direction 1) or of the column area. */
	public HitHandler createItemSelectTool(int direction)
	{
		// direction is narrowed to short; 1 means the row area.
		return new PivotFieldDragHit(this, (short) direction);
	}

	/** The tool that selects a field from its button (the cell of its name) and moves it by a drag. */
	public HitHandler createSelectTool()
	{
		return new PivotRangeSelectTool(this);
	}

	public SheetController getView()
	{
		return m_controller;
	}

	/** The tool that shows the detail of a value cell on a double click. */
	public HitHandler createDblClickTool()
	{
		// The tool works on the data area, where the value cells are.
		return new PivotRangeDblClickHit(this, (short) PivotArea.eData);
	}
}
