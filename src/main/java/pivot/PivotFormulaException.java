package pivot;

import com.mirafen.CellException;

/**
 * Thrown when a pivot formula, a calculated item or a page-area request is not valid.
 */
public class PivotFormulaException extends PivotCellException
{
	/**
	 * eBadFormula covers every syntax error of PivotFormulaParser. eItemFormulaWithIndexName comes
	 * from PivotFieldSettingsImpl.saveTo.
	 */
	public static final CellException.EType eBadFormula = new CellException.EType(PivotResources.class, 0x40000000 | 4),
		eItemFormulaWithIndexName = new CellException.EType(PivotResources.class, 0x40000000 | 45),
		eFieldNotInPageArea = new CellException.EType(PivotResources.class, 0x40000000 | 46),
		eFieldNotCalcItem = new CellException.EType(PivotResources.class, 0x40000000 | 48);

	public PivotFormulaException(CellException.EType type)
	{
		super(type);
	}
}
