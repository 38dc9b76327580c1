package text.collation;

/**
 * Thrown when an object is not in a state that allows the request.
 */
public class InvalidStateException extends RuntimeException
{
	public InvalidStateException()
	{
		// Unchecked and without a message, unlike the CellException kinds with their code.
		super();
	}
}
