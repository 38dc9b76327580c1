package pivot;

import com.mirafen.CellException;

/**
 * Thrown when an area already holds a field of the same name.
 */
public class DuplicateFieldException extends PivotCellException
{
	/**
	 * Raised by PivotArea's addField when a row, column or page area already holds the field.
	 */
	public static final CellException.EType eFieldUsedMultipleTimes = new CellException.EType(PivotResources.class, 0x40000000 | 41);

	public DuplicateFieldException(CellException.EType type)
	{
		super(type);
	}
}
