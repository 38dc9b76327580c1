package pivot;

import com.mirafen.CellException;

/**
 * Thrown when a field is not in the area a request needs.
 */
public class FieldNotInAreaException extends PivotCellException
{
	/**
	 * Has no type constant of its own; the caller chooses the message type.
	 */
	public FieldNotInAreaException(CellException.EType type)
	{
		super(type);
	}
}
