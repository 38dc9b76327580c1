package text.collation;

import com.mirafen.CellException;

/**
 * Thrown when a listener vetoes a change.
 */
public class VetoException extends CellException
{
	public VetoException()
	{
		super((short) 37);
	}
}
