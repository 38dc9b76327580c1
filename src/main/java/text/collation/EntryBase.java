package text.collation;

import R.Cell;
import R.EntryMover;

/**
 * Base of the copyable cell entries: clear empties the entry, and setEntry copies another
 * cell's contents in (sharing its text runs).
 */
public abstract class EntryBase extends EntryMover implements Copyable {
	protected EntryBase() {
	}

	protected EntryBase(EntryBase source, CopyContext context) {
	}

	public abstract void clear();

	/** Empties the entry. */
	public void setEmpty() {
		clear();
	}

	@Override
	public void setEntry(Cell cell) {
		// Passes no copy context, so nothing in the cell is mapped to a copy.
		copy(cell, null);
	}
}
