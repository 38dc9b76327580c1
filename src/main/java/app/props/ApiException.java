package app.props;

import com.mirafen.CellException;

import text.collation.TypedException;

/**
 * Thrown when a shape range or a grouped shape does not support an API call.
 */
public class ApiException extends TypedException
{
	/**
	 * The two types are told apart by the numbers 1 and 2 given with this class.
	 */
	public static final CellException.EType eNotSupportedByShapeRange = new CellException.EType(ApiException.class, 1);
	public static final CellException.EType eNotSupportedByGroupedShape = new CellException.EType(ApiException.class, 2);

	public ApiException(CellException.EType type)
	{
		super(type);
	}
}
