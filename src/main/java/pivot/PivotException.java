package pivot;

import com.mirafen.CellException;

/**
 * Pivot table exceptions.
 */
public class PivotException extends PivotCellException
{
	/**
	 * Pivot error kinds, each identified by a code looked up through PivotResources.
	 */
	public static final CellException.EType
		eGeneric = new CellException.EType(PivotResources.class, 0x40000008),
		eCannotMoveDataToPage = new CellException.EType(PivotResources.class, 0x40000007),
		eDataFieldNotAvailable = new CellException.EType(PivotResources.class, 0x40000009);

	public PivotException(CellException.EType etype)
	{
		super(etype);
	}
}
