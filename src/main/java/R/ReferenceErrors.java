/*
 * Exception carrying one of four error types, all tied to DataSourceRange.
 */
package R;

import com.mirafen.CellException;

import text.collation.TypedException;

public class ReferenceErrors extends TypedException {
	public static final CellException.EType eMissingRowFieldName;
	public static final CellException.EType eMissingColumnFieldName;
	public static final CellException.EType eNoSingleRowColumnSource;
	public static final CellException.EType eInvalidSourceReference;

	public ReferenceErrors(CellException.EType eType) {
		super(eType);
	}

	static {
		// Each type pairs the DataSourceRange class with its own numeric code; the constants are
		// final and set once when the class loads.
		eMissingRowFieldName = new CellException.EType(DataSourceRange.class, 1073741862);
		eMissingColumnFieldName = new CellException.EType(DataSourceRange.class, 1073741863);
		eNoSingleRowColumnSource = new CellException.EType(DataSourceRange.class, 1073741861);
		eInvalidSourceReference = new CellException.EType(DataSourceRange.class, 1073741864);
	}
}
