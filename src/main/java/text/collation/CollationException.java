package text.collation;

import com.mirafen.CellException;

/**
 * Thrown when a chart or drawing request names something that is not there.
 */
public class CollationException extends CellException
{
	public CollationException()
	{
		super((short) 37);
	}

	/**
	 * For subclasses whose code differs from the default.
	 */
	protected CollationException(short code)
	{
		super(code);
	}
}
