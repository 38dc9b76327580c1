package text.collation;

import com.mirafen.CellException;

/**
 * Thrown when a value is not valid for the property it is given to.
 */
public class InvalidValueException extends CellException
{
	public InvalidValueException()
	{
		// Shared code 37; this and IllegalValueException differ only by class.
		super((short) 37);
	}
}
