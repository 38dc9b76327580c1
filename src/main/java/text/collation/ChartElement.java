package text.collation;

import com.mirafen.CellException;

/**
 * Thrown when an index, a name or an argument given to the API is out of range.
 */
public class ChartElement extends CellException
{
	/** The API's general error. */
	public static final short eGeneric = 37;

	public ChartElement()
	{
		// The code is eGeneric, the API's general error.
		super((short) 37);
	}
}
