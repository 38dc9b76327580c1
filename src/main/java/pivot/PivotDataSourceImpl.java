package pivot;

import R.Area;
import R.RangeRef2;
import R.Sheet;

/**
 * The data source of a pivot destination on a sheet: a list whose default is the given range.
 */
public class PivotDataSourceImpl extends PivotDataSource
{
	protected PivotDataSourceImpl(Sheet sheet, RangeRef2 range)
	{
		// A null range gives a null default area; otherwise the range's corners become the area.
		super(sheet, range == null ? null : new Area(range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2()));
	}
}
