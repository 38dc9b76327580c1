package text.collation;

import com.mirafen.CellException;

/**
 * Thrown when a position is not valid.
 */
public class IndexException extends CellException
{
	public IndexException()
	{
		// Passes code 37, so the code alone does not identify this kind.
		super((short) 37);
	}
}
