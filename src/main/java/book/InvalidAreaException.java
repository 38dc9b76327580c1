package book;

import com.mirafen.CellException;

import pivot.PivotCellException;
import pivot.PivotResources;

/**
 * Thrown when a pivot field cannot go to the area asked.
 */
public class InvalidAreaException extends PivotCellException
{
	/**
	 * The message text is the PivotResources resource with this id.
	 */
	public static final CellException.EType eCannotMoveDataToPage = new CellException.EType(PivotResources.class, 0x40000000 | 7);

	public InvalidAreaException(CellException.EType type)
	{
		super(type);
	}
}
