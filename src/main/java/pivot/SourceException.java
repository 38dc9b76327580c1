package pivot;

import com.mirafen.CellException;

import core.RangeException;

/**
 * Thrown when a range cannot be the source of a pivot table.
 */
public class SourceException extends RangeException
{
	/**
	 * The type says why the range cannot be a source.
	 */
	public SourceException(CellException.EType type)
	{
		super(type);
	}
}
