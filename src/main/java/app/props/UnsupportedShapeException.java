package app.props;

import com.mirafen.CellException;

import text.collation.TypedException;

/**
 * Thrown when a drawing object does not support the request.
 */
public class UnsupportedShapeException extends TypedException
{
	/**
	 * Type 1 of this exception class, the type handed to the constructor.
	 */
	public static final CellException.EType eNotSupportedByObject = new CellException.EType(UnsupportedShapeException.class, 1);

	public UnsupportedShapeException(CellException.EType type)
	{
		super(type);
	}
}
