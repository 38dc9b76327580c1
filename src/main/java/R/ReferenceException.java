package R;

import com.mirafen.CellException;

/**
 * A bad cell or range reference (also thrown as RefException by the reference checks). eBadRC
 * is the API's error 7, a row or column out of range; eGeneric is its general error 37.
 */
public class ReferenceException extends CellException
{
	/**
	 * These are the API's error numbers, so callers may depend on their values.
	 */
	public static final short eBadRC = 7;
	public static final short eGeneric = 37;

	public ReferenceException(short code)
	{
		super(code);
	}

	public ReferenceException(CellException.EType type)
	{
		super(type);
	}
}
