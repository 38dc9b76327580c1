package pivot;

import R.AreaRegion;
import view.ContextKind;
import R.RangeRef2;
import R.Selection;
import R.Sheet;
import R.SheetPainter;

import com.mirafen.CellException;

/**
 * Clicks on the button of a pivot range's field (the cell of its name) and selects that field;
 * dragging it to another area of the table moves it there.
 * On a hit it remembers the range, layout and area index for down().
 */
class PivotRangeSelectTool extends PivotHitBase
{
	private boolean addToSelection;
	private PivotRange pivotRange;
	private PivotFieldLayout layout;
	private int areaIndex;

	PivotRangeSelectTool(SheetContext sheetContext)
	{
		super(sheetContext, (short)26, ContextKind.eContextPivotRange);
	}

	@Override
	public boolean hit()
	{
		if (hasHitCell())
		{
			// Extends only when Control is held and the pivot selection already has items.
			addToSelection = isControlDown() && context.getPivotDocument().getSelection().hasFields();
			Sheet sheet = context.getActiveSheetView().getSheet();
			int row = hitCell.getRow();
			int col = hitCell.getCol();
			// Proceeds when extending, or when Control is up.
			if (addToSelection || !isControlDown())
			{
				// Scans from the highest index down, so the highest-indexed match wins.
				for (int i = sheet.getPivotRangeCount(); --i >= 0;)
				{
					pivotRange = sheet.getPivotRangeImpl(i);
					layout = pivotRange.getFieldLayout();
					AreaRegion region = layout.getAreas();
					areaIndex = -1;
					for (int j = region.getAreaCount(); --j >= 0;)
					{
						RangeRef2 range = region.getAreaConst(j);
						// the button is the cell of the field's name, as PivotButtonPainter paints it
						if (row == range.getRow1()
							&& col == range.getCol1())
						{
							areaIndex = j;
							break;
						}
					}
					if (areaIndex >= 0)
						return true;
				}
			}
		}
		// down() dereferences layout, so it must only follow a hit() that returned true.
		pivotRange = null;
		layout = null;
		return false;
	}

	@Override
	public boolean down()
	{
		Selection selection = getSSView().getSelection();
		PivotSelection sel = context.getPivotDocument().getSelection();
		RangeField field = (RangeField)layout.getField(areaIndex);
		// A button-1 press, or a press outside the sheet selection, changes the pivot selection.
		// Other presses inside it leave the selection as it is.
		if (getButton() == 1 || !selection.contains(hitCell.getRow(), hitCell.getCol()))
		{
			if (addToSelection)
			{
				sel.add(field);
			}
			else
			{
				sel.select(field);
			}
		}
		super.down();
		return true;
	}

	/** Letting go over another area of the table moves the field there (over the values: a data field of it). */
	@Override
	public boolean up()
	{
		int[] rc = new int[2];
		if (layout == null || getSSView().getPainter(0).hit(getX(), getY(), rc) != SheetPainter.HIT_CELL)
			return false;
		HitTarget field = layout.getField(areaIndex);
		for (int t = 0; t < 4; t++)
			if (pivotRange.getArea(t).getSelectionArea().contains(rc[0], rc[1]) && pivotRange.getArea(t) != field.getArea2())
				try
				{
					pivotRange.getArea(t).getAPI().addField(field.getFieldAPI());
					return true;
				}
				catch (CellException e)
				{
					return false;
				}
		return false;
	}
}
