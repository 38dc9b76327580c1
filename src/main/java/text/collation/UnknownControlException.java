package text.collation;

import com.mirafen.CellException;

/**
 * Thrown when a form control type is not known.
 */
public class UnknownControlException extends CellException
{
	public UnknownControlException()
	{
		// Code 37, as most exceptions here use.
		super((short) 37);
	}
}
