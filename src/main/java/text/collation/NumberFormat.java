package text.collation;

/**
 * The number format of a settings object (a pivot field or data field), as a dialog reads and
 * changes it: its format text.
 */
public interface NumberFormat
{
	/** The format text, like "0.00%" or "General". */
	String getCustomFormat();

	/**
	 * Throws FormatException when the text is not a valid number format.
	 */
	void setCustomFormat(String format) throws FormatException;
}
