package text.collation;

import com.mirafen.CellException;

/**
 * Thrown when an object is not ready for the request.
 */
public class StateException extends CellException
{
	public StateException()
	{
		// Code 37, like most exceptions in this package.
		super((short) 37);
	}
}
