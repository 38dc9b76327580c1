package text.collation;

/**
 * Thrown when the object behind a handle has been deleted.
 */
public class ObjectDeletedException extends RuntimeException
{
	public ObjectDeletedException()
	{
		// Unchecked, so methods may throw it without declaring it.
		super("object deleted");
	}
}
