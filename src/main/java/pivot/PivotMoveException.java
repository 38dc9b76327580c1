package pivot;

import com.mirafen.CellException;

/**
 * Thrown when a field or item cannot be moved where asked.
 */
public class PivotMoveException extends PivotCellException
{
	/**
	 * The message comes from PivotResources, with an id in the 0x40000000 | n form the package
	 * uses.
	 */
	public static final CellException.EType eCannotReorder = new CellException.EType(PivotResources.class, 0x40000000 | 34);

	public PivotMoveException(CellException.EType type)
	{
		super(type);
	}
}
