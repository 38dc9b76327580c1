package text.collation;

import com.mirafen.CellException;

/**
 * An exception of a given type: the type names the resource that holds its text.
 */
public class TypedException extends CellException
{
	public TypedException(CellException.EType type)
	{
		super(type);
	}
}
