package pivot;

import book.BookException;

import com.mirafen.CellException;

/**
 * Pivot-specific error types. Each one looks up its message in PivotResources by a resource id.
 */
public class PivotException2 extends BookException {



	public static final CellException.EType eTwiceEnteredFieldsAndCalcItems = new CellException.EType(PivotResources.class,

			1073741850);

	public static final CellException.EType eNoCustomTotalsAndCalcItems = new CellException.EType(PivotResources.class,

			1073741848);

	public static final CellException.EType eNoComplexSummariesAndCalcItems = new CellException.EType(PivotResources.class,

			1073741849);

	public static final CellException.EType eInvalidF1DataSource = new CellException.EType(PivotResources.class,

			1073741853);

	public static final CellException.EType ePageWrapCountInvalid = new CellException.EType(PivotResources.class,

			1073741842);

	public static final CellException.EType eInvalidSourceReference = new CellException.EType(PivotResources.class,

			1073741873);

	/**
	 * The type is one of the constants above or one inherited from BookException.
	 */
	public PivotException2(CellException.EType type) {

		super(type);

	}

}
