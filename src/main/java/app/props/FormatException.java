package app.props;

import com.mirafen.CellException;

/**
 * Thrown when drawing property data is not valid.
 */
public class FormatException extends CellException
{
	public FormatException()
	{
		// Code 37 is also what shapes throw for text or a z-order they refuse.
		super((short) 37);
	}
}
