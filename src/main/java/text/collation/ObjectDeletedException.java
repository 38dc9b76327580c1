package text.collation;

import com.mirafen.CellException;

/**
 * Thrown when the object behind a handle has been deleted.
 */
public class ObjectDeletedException extends CellException
{
	public ObjectDeletedException()
	{
		super((short) 37);
	}
}
