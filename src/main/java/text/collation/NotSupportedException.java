package text.collation;

import com.mirafen.CellException;

/**
 * Thrown when an object does not support the request.
 */
public class NotSupportedException extends CellException
{
	public NotSupportedException()
	{
		super((short) 45);
	}
}
