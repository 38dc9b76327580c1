package text.collation;

import com.mirafen.CellException;

/**
 * Thrown when a property cannot be set.
 */
public class PropertyException extends CellException
{
	public PropertyException()
	{
		// Uses code 37, so callers check the class, not the code.
		super((short) 37);
	}
}
