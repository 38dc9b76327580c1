package text.collation;

import com.mirafen.CellException;

/**
 * Thrown when an index lies outside its range.
 */
public class IndexRangeException extends CellException
{
	public IndexRangeException()
	{
		// Code 37 again; catch by class to single out index-range failures.
		super((short) 37);
	}
}
