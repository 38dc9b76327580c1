package R;

import text.collation.CopyContext;
import text.collation.CopyableObject;

/**
 * Base of the view state a book keeps for a window: copied with undo, reset when the sheets
 * change.
 */
public abstract class ViewBase extends CopyableObject
{
	protected ViewBase()
	{
	}

	/**
	 * Subclasses chain here from their own copy constructors and pass the same context through.
	 */
	protected ViewBase(ViewBase src, CopyContext context)
	{
		super(src, context);
	}

	/** Drops the state that is not kept. */
	public abstract void clear();

	/** The number that tells this window from the other windows of the book. */
	abstract int getSerialNumber();

	/** Goes back to the first sheet, selected alone. */
	abstract void resetSelection();
}
