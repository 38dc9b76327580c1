package text.collation;

import com.mirafen.CellException;

/**
 * Thrown when a number format is not valid.
 */
public class FormatException extends CellException
{
	public FormatException()
	{
		// Code 37 is shared by the other CellException kinds here; the class tells them apart.
		super((short) 37);
	}
}
