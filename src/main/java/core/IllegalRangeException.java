package core;

import com.mirafen.CellException;

/**
 * Thrown when no range, or a range that is not allowed, is given.
 */
public class IllegalRangeException extends RangeException
{
	/**
	 * Uses code 0x40000000 under RangeErrors, just below that class's own codes.
	 */
	public static final CellException.EType eIllegalRange = new CellException.EType(RangeErrors.class, 0x40000000);

	public IllegalRangeException(CellException.EType type)
	{
		super(type);
	}
}
