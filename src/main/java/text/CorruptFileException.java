package text;

import com.mirafen.CellException;

/**
 * Thrown when a file holds data that cannot be read.
 */
public class CorruptFileException extends CellException
{
	public CorruptFileException()
	{
		// This is the same code as ChartElement.eGeneric.
		super((short) 37);
	}
}
