package text.collation;

import com.mirafen.CellException;

/**
 * Thrown when the clipboard holds nothing that can be pasted.
 */
public class ClipboardException extends CellException
{
	/**
	 * Always code 37, the same code ConflictException uses.
	 */
	public ClipboardException()
	{
		super((short) 37);
	}
}
