package R;

import com.mirafen.CellException;

/**
 * Thrown when a chart request names an axis, a title or a series that the chart does not have.
 */
public class ChartException extends CellException
{
	public static final short eGeneric = 37;

	/**
	 * The code is passed to CellException unchanged.
	 */
	public ChartException(short code)
	{
		super(code);
	}
}
