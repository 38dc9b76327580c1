package pivot;

import com.mirafen.CellException;

/**
 * Thrown when a range cannot be the source of a pivot table.
 */
public class SourceException extends core.RangeException
{
	public SourceException(CellException.EType type)
	{
		super(type);
	}
}
