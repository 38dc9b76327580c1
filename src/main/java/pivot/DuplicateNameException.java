package pivot;

import com.mirafen.CellException;

/**
 * Thrown when a name is already used by another pivot range, field or item.
 */
public class DuplicateNameException extends PivotCellException
{
	/**
	 * One type for each kind of name (field, item, pivot range), so the message tells which name
	 * clashed.
	 */
	public static final CellException.EType eDuplicateFieldName = new CellException.EType(PivotResources.class, 0x40000000 | 10),
		eDuplicateItemName = new CellException.EType(PivotResources.class, 0x40000000 | 11),
		eDuplicatePivotRangeName = new CellException.EType(PivotResources.class, 0x40000000 | 19);

	public DuplicateNameException(CellException.EType type)
	{
		super(type);
	}
}
