package pivot;

import com.mirafen.CellException;

/**
 * Thrown when a request does not fit the state of the pivot table.
 */
public class PivotStateException extends PivotCellException
{
	/**
	 * The type says which state problem the request ran into.
	 */
	public PivotStateException(CellException.EType type)
	{
		super(type);
	}
}
