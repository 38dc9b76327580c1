package text.collation;

/**
 * An item of an ItemTable, ordered by its compare.
 */
public abstract class SortableItem implements Registrant {
	/** Below 0, 0 or above 0 as this item sorts before, with or after the other. */
	public abstract int compare(Registrant other, CompareOptions options);
}
