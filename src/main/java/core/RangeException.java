package core;

import com.mirafen.CellException;

/**
 * Thrown when a range cannot serve the request; the type names the fault.
 */
public class RangeException extends CellException
{
	/**
	 * The type names the fault, such as one of the RangeErrors types.
	 */
	public RangeException(CellException.EType type)
	{
		super(type);
	}
}
