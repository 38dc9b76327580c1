package R;

import text.collation.CopyContext;
import text.collation.Registrant;

/**
 * An area tied to cells: it follows them when they move, is copied with them and dies with them.
 * Subclasses say what a copy or a deletion means for their owner.
 */
public abstract class CopyableAnchor extends Area
{
	/** The copy of the anchor at the cells copied rowOffset rows and colOffset columns away. */
	public CopyableAnchor cloneAtOffset(CopyContext context, int rowOffset, int colOffset)
	{
		CopyableAnchor copy = (CopyableAnchor) cloneForCopy(context);
		// A null copy, meaning the owner declined to copy, is returned unshifted. Otherwise both
		// corners move by the offsets.
		if (copy != null)
			copy.add(rowOffset, colOffset);
		return copy;
	}

	/** The anchor that a copy in the context made of this one. */
	public CopyableAnchor getClonedAnchor(CopyContext context)
	{
		return (CopyableAnchor) getDstCopy(context);
	}

	/** Whether copying cells with the flags copies the anchor: only when it lies within them. */
	public boolean copiesWithCells(short flags)
	{
		// The base answer is true for every flags value; subclasses narrow it.
		return true;
	}

	/** Whether clearing cells with the flags deletes the anchor. */
	public boolean diesWithCells(short flags)
	{
		// Also true for every flags value here; subclasses add flag conditions.
		return true;
	}

	protected abstract Registrant cloneForCopy(CopyContext context);

	/** The anchor's area changed. */
	protected void onChanged()
	{
	}

	/** The anchor's cells are gone. */
	protected void onDeleted()
	{
	}

	/** Splits the anchor into pieces around the rectangle. */
	protected abstract Area.Array split(int row1, int col1, int row2, int col2);

	/** Merges the anchor with its neighbours; the anchor that holds it afterwards. */
	protected abstract CopyableAnchor coalesced();
}
