package text.collation;

import com.mirafen.CellException;

/**
 * Thrown when a number lies outside its allowed range.
 */
public class OutOfRangeException extends CellException
{
	public OutOfRangeException()
	{
		// Code 37 like its neighbors; the class says a number was out of range.
		super((short) 37);
	}
}
