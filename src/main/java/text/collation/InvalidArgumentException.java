package text.collation;

import com.mirafen.CellException;

/**
 * Thrown when an argument is not valid.
 */
public class InvalidArgumentException extends CellException
{
	public InvalidArgumentException()
	{
		// Code 37 like the rest; the exception class carries the distinction.
		super((short) 37);
	}
}
