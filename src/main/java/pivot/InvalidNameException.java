package pivot;

import com.mirafen.CellException;

/**
 * Thrown when a name of a pivot range, field or item is empty or not allowed.
 */
public class InvalidNameException extends PivotCellException
{
	/**
	 * One type per kind of name (field, item, pivot range), in step with the types of
	 * DuplicateNameException.
	 */
	public static final CellException.EType eInvalidFieldName = new CellException.EType(PivotResources.class, 0x40000000 | 12),
		eInvalidItemName = new CellException.EType(PivotResources.class, 0x40000000 | 13),
		eInvalidPivotRangeName = new CellException.EType(PivotResources.class, 0x40000000 | 20);

	public InvalidNameException(CellException.EType type)
	{
		super(type);
	}
}
