package pivot;

import R.SheetView;

/**
 * The pivot side of a sheet's view: the selection of pivot fields on it.
 */
public class PivotView
{
	private final SheetView m_sheetView;
	/**
	 * One selection per view, made with it and kept for the view's whole life.
	 */
	private final PivotSelection m_selection = new PivotSelection();

	public PivotView(SheetView view)
	{
		m_sheetView = view;
	}

	public SheetView getSheetView()
	{
		return m_sheetView;
	}

	public PivotSelection getSelection()
	{
		return m_selection;
	}
}
