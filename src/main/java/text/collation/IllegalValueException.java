package text.collation;

import com.mirafen.CellException;

/**
 * Thrown when a value given to a format is not allowed.
 */
public class IllegalValueException extends CellException
{
	public IllegalValueException()
	{
		// Same code 37 as its neighbors; only the class differs.
		super((short) 37);
	}
}
