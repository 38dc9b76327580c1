package text.collation;

/**
 * Thrown when an object does not support the request.
 */
public class NotSupportedException extends RuntimeException
{
	public NotSupportedException()
	{
		// Unchecked, with a fixed message; no CellException code is carried.
		super("not supported");
	}
}
