/*
 * Range error types, keyed to this class by distinct codes.
 */
package core;

import com.mirafen.CellException;

/**
 * The kinds of range faults.
 */
public final class RangeErrors
{
	private RangeErrors()
	{
	}

	/**
	 * These codes follow eIllegalRange's, which is keyed to this class too.
	 */
	public static final CellException.EType eNoMultipleSheets = new CellException.EType(RangeErrors.class, 0x40000001),
		eOnlyOneArea = new CellException.EType(RangeErrors.class, 0x40000002);
}
