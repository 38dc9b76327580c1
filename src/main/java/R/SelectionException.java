package R;

import com.mirafen.CellException;

/**
 * A command needs a selection of another shape: none at all (eGeneric, the API's error 37) or
 * exactly one area (eOnlyOneArea, its error 14).
 */
public class SelectionException extends CellException
{
	public static final short eGeneric = 37;
	public static final short eOnlyOneArea = 14;

	public SelectionException()
	{
		this(eGeneric);
	}

	/**
	 * The code is passed to CellException unchanged.
	 */
	public SelectionException(short code)
	{
		super(code);
	}
}
