package text.collation;

import com.mirafen.CellException;

/**
 * Thrown when an operation cannot be carried out on its input.
 */
public class OperationException extends CellException
{
	public OperationException()
	{
		// Shared code 37; only the class marks an operation failure.
		super((short) 37);
	}
}
