package text.collation;

import com.mirafen.CellException;

/**
 * Thrown when a range of sheets is not valid.
 */
public class SheetRangeException extends CellException
{
	public SheetRangeException()
	{
		// Code 37; only the class marks it as a sheet-range failure.
		super((short) 37);
	}
}
