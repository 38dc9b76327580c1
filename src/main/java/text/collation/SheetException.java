package text.collation;

import com.mirafen.CellException;

/**
 * Thrown when a job on a whole sheet, such as printing it, fails; it may carry the cause.
 */
public class SheetException extends CellException
{
	public SheetException()
	{
		// Code 37, shared with most exceptions here.
		super((short) 37);
	}

	public SheetException(Throwable e)
	{
		super(e);
	}
}
