package pivot;

import com.mirafen.CellException;

import core.RangeException;

/**
 * Base of the pivot table exceptions: the message is looked up by the type's resource id.
 */
public class PivotCellException extends RangeException
{
	/**
	 * Every pivot exception passes its type straight to RangeException.
	 */
	public PivotCellException(CellException.EType type)
	{
		super(type);
	}
}
