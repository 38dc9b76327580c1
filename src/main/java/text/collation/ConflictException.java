package text.collation;

import com.mirafen.CellException;

/**
 * Thrown when a change conflicts with the state of other parts.
 */
public class ConflictException extends CellException
{
	/**
	 * Always code 37, so only the class tells it apart.
	 */
	public ConflictException()
	{
		super((short) 37);
	}
}
