package R;

import text.collation.CollationException;

/**
 * Thrown when a series request is made of a chart whose data cannot answer it, such as the
 * series formulas of a pivot chart.
 */
public class SeriesData extends CollationException
{
	/**
	 * The same number as SelectionException.eGeneric.
	 */
	public static final short eInvalidObject = 37;

	public SeriesData(short code)
	{
		super(code);
	}
}
