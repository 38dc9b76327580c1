package collation;

/**
 * Helpers that always throw the chart errors.
 */
public final class CollationErrors
{
	private CollationErrors()
	{
	}

	/**
	 * Both methods throw the same CollationException with code 37, so callers cannot tell them
	 * apart by the exception.
	 */
	public static void throwBadArgument() throws CollationException
	{
		throw new CollationException();
	}

	public static void throwInvalidSelection() throws CollationException
	{
		throw new CollationException();
	}
}
