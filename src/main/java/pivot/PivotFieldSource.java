package pivot;

import text.collation.TextBuffer;
import text.collation.CellValue;

/**
 * Supplies field names and item values from a data source. init must be called before the name and
 * value methods.
 */
public interface PivotFieldSource
{

	/**
	 * Initialize the field source for use.
	 * 
	 * @param nHeaderRows
	 *            the number of header rows in the source.
	 * @param nHeaderCols
	 *            the number of header columns in the source.
	 */
	void init(int nHeaderRows, int nHeaderCols);

	/**
	 * Called after the init method to obtain the summary name.
	 */
	TextBuffer getSummaryName();

	/**
	 * Return the number of field names.
	 */
	int getNameCount();

	/**
	 * Called once for each name counted by the getNameCount method.
	 * 
	 * @param index
	 *            should be in the range [0..getNameCount-1].
	 * @return the text buffer for the name.
	 */
	TextBuffer getFieldName(int index);

	/**
	 * Get the item value for this field.
	 * 
	 * @param row
	 *            the row to load.
	 * @return the item value.
	 */
	CellValue getItemValue(int row);

	/**
	 * Called to determine if the item row is a date/time.
	 * 
	 * @param row
	 *            one of the rows in the source.
	 * @return true if date/time.
	 */
	boolean isDateTime(int row);

	boolean isBadRef();

}
