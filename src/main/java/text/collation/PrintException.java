package text.collation;

import com.mirafen.CellException;

/**
 * Thrown when printing fails.
 */
public class PrintException extends CellException
{
	public PrintException()
	{
		// Same code 37; catch PrintException by class to single out printing failures.
		super((short) 37);
	}
}
