/*
 * Carries a pivot table error whose kind is one of the EType constants below, passed on to
 * PivotCellException.
 */
package pivot;

import com.mirafen.CellException;

/**
 * Pivot table exceptions.
 */
public class PivotException extends PivotCellException
{
	/**
	 * Each type pairs PivotResources with its own code; the constructor takes one of these, as
	 * setLocation(Formula) does with eGeneric.
	 */
	public static final CellException.EType
		eGeneric = new CellException.EType(PivotResources.class, 0x40000008),
		eCannotMoveDataToPage = new CellException.EType(PivotResources.class, 0x40000007),
		eDataFieldNotAvailable = new CellException.EType(PivotResources.class, 0x40000009),
		ePageWrapCountInvalid = new CellException.EType(PivotResources.class, 1073741842),
		eNoCustomTotalsAndCalcItems = new CellException.EType(PivotResources.class, 1073741848),
		eNoComplexSummariesAndCalcItems = new CellException.EType(PivotResources.class, 1073741849),
		eTwiceEnteredFieldsAndCalcItems = new CellException.EType(PivotResources.class, 1073741850),
		eInvalidF1DataSource = new CellException.EType(PivotResources.class, 1073741853),
		eInvalidSourceReference = new CellException.EType(PivotResources.class, 1073741873);

	public PivotException(CellException.EType etype)
	{
		super(etype);
	}
}
