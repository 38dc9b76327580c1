package text.collation;

import com.mirafen.CellException;

/**
 * Thrown when protection does not allow the change.
 */
public class PermissionException extends ShapeException
{
	public PermissionException()
	{
		// Takes ShapeException's defaults; unlike its neighbors, no code 37 is passed here.
		super();
	}
}
