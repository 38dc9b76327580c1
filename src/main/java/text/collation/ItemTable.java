package text.collation;

import java.util.ArrayList;
import java.util.List;

/**
 * Items kept in the order of their compare, found by binary search.
 */
public class ItemTable {
	private final Class<?> m_itemClass;
	private final List<SortableItem> m_items = new ArrayList<>();

	/** A table of items of the class (any item when null). */
	public ItemTable(Class<?> itemClass) {
		m_itemClass = itemClass;
	}

	/** The index of an item equal to probe, or -(insertion point) - 1 when there is none. */
	public int findItem(SortableItem probe) {
		// Binary search. The items must already be in compare order, which only addItem keeps.
		int lo = 0, hi = m_items.size() - 1;
		while (lo <= hi) {
			int mid = (lo + hi) >>> 1;
			// The stored item is compared to the probe, so a negative result means the probe lies
			// later.
			int c = m_items.get(mid).compare(probe, null);
			if (c == 0)
				return mid;
			if (c < 0)
				lo = mid + 1;
			else
				hi = mid - 1;
		}
		// Not found: lo is the insertion point, so 3 gives -4 and an empty table gives -1.
		return -lo - 1;
	}

	public Object getObjectFast(int index) {
		// There is no search here; List.get range-checks the index.
		return m_items.get(index);
	}

	/** Inserts the item in order. */
	public void addItem(SortableItem item) {
		if (m_itemClass != null && !m_itemClass.isInstance(item))
			throw new IllegalArgumentException(item.getClass().getName());
		int i = findItem(item);
		// An equal item goes in at the found index, ahead of that item, so duplicates are kept.
		m_items.add(i >= 0 ? i : -i - 1, item);
	}
}
