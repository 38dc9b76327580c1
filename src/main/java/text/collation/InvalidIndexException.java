package text.collation;

import com.mirafen.CellException;

/**
 * Thrown when an index is not valid.
 */
public class InvalidIndexException extends CellException
{
	public InvalidIndexException()
	{
		// Uses the shared code 37; tell it from IndexException by class.
		super((short) 37);
	}
}
