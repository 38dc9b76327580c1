package collation;

import com.mirafen.CellException;

/**
 * Thrown when a chart request has a bad argument or does not fit the selection.
 */
public class CollationException extends CellException
{
	public CollationException()
	{
		// Always code 37, with no message.
		super((short) 37);
	}
}
