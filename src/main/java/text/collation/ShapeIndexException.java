package text.collation;

import com.mirafen.CellException;

/**
 * Thrown when a drawing object index is not valid.
 */
public class ShapeIndexException extends CellException
{
	public ShapeIndexException()
	{
		// Same code 37 as ShapeException; only the class differs.
		super((short) 37);
	}
}
