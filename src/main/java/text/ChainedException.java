package text;

import com.mirafen.CellException;

/**
 * A typed exception that keeps the exception that caused it.
 */
public class ChainedException extends CellException
{
	public ChainedException(CellException.EType type, Throwable cause)
	{
		super(type);
		// The base takes only the type; the cause is set afterwards for getCause.
		initCause(cause);
	}
}
