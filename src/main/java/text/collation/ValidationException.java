package text.collation;

import com.mirafen.CellException;

/**
 * Thrown when a value fails its check.
 */
public class ValidationException extends CellException
{
	public ValidationException()
	{
		// Code 37, shared with most exceptions here.
		super((short) 37);
	}
}
