package text.collation;

import com.mirafen.CellException;

/**
 * Thrown when a lookup finds nothing.
 */
public class LookupException extends CellException
{
	public LookupException()
	{
		// Code 37, the same as every other CellException kind here.
		super((short) 37);
	}
}
