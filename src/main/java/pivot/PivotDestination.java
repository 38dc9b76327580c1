/*
 * Describes where a pivot table is placed and what it reads: its data source, its options, and its
 * location as a sheet, row and column, as a formula, or as text, with a location type saying
 * whether a new sheet is made.
 */
package pivot;

import R.Formula;
import R.Sheet;

import com.mirafen.CellException;
import text.collation.EnumType;

public interface PivotDestination
{
	public PivotDataSource getDataSourceInfo();

	public Formula getLocationFormula();
	/**
	 * Gets the first column of the destination.
	 *
	 * @return The location column.
	 */
	public int getLocationColumn();
	public Sheet getLocationSheet();
	/**
	 * Gets the first row of the destination.
	 *
	 * @return The location row.
	 */
	public int getLocationRow();
	/**
	 * PivotWorkbook formats this in the invariant locale and getLocationLocal in the group's basic
	 * locale; setLocation(String) and setLocationLocal parse text the same two ways.
	 */
	public String getLocation();
	public String getLocationLocal();
	public PivotDestination.ELocationType getLocationType();

	public PivotOptionsBase getOptions();

	public void setLocation(Sheet newsheet, int row, int column);
	public void setLocation(Formula destination) throws PivotException, CellException;
	public void setLocation(String destination) throws CellException;
	public void setLocationLocal(String destination) throws CellException;
	public void setLocationType(PivotDestination.ELocationType newType);
	public void setOptions(PivotOptionsBase options);

	public static final class ELocationType extends EnumType
	{
		public static final PivotDestination.ELocationType eNewSheet = new ELocationType();
		public static final PivotDestination.ELocationType eExistingSheet = new ELocationType();
	}
}
