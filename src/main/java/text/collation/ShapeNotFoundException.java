package text.collation;

import com.mirafen.CellException;

/**
 * Thrown when no drawing object has the given id or name.
 */
public class ShapeNotFoundException extends ShapeException
{
	public ShapeNotFoundException()
	{
		// Keeps ShapeException's code, and handlers of ShapeException catch it too.
		super();
	}
}
