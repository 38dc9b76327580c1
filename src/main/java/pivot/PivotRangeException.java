/*
 * Exception for a pivot range that cannot be placed or used; its three error types are keyed to
 * the pivot resources.
 */
package pivot;

import com.mirafen.CellException;

/**
 * Thrown when a pivot range cannot be placed or used.
 */
public class PivotRangeException extends PivotCellException
{
	/**
	 * All three types set the same high bit and differ only in the number below it.
	 */
	public static final CellException.EType eInvalidPivotRange = new CellException.EType(PivotResources.class, 0x40000000 | 42),
		ePivotRangesOverlap = new CellException.EType(PivotResources.class, 0x40000000 | 50),
		eNotOverwritingValues = new CellException.EType(PivotResources.class, 0x40000000 | 51);

	public PivotRangeException(CellException.EType type)
	{
		super(type);
	}
}
