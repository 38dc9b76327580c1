package text.collation;

import com.mirafen.CellException;

/**
 * Thrown when a drawing object request fails.
 */
public class ShapeException extends CellException
{
	public ShapeException()
	{
		// Code 37 is shared with the other exceptions here; the class distinguishes them.
		super((short) 37);
	}
}
