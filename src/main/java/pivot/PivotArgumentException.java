package pivot;

import com.mirafen.CellException;

/**
 * Thrown when an argument names no field or item of the pivot table.
 */
public class PivotArgumentException extends PivotCellException
{
	/**
	 * Per the API, thrown when a field does not exist in this pivot table.
	 */
	public PivotArgumentException(CellException.EType type)
	{
		super(type);
	}
}
