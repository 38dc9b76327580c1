package text.collation;

import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * A growable list of objects of one class. Its copy holds the copies of the items made in the
 * context (a null context shares them).
 */
public class ObjectList extends CopyableObject {
	protected final Class<?> m_itemClass;
	protected Object[] m_items;
	protected int m_nSize;

	public ObjectList(Class<?> itemClass) {
		m_itemClass = itemClass;
		// Starts with room for four items and a size of zero.
		setItems(newArray(4));
	}

	protected ObjectList(ObjectList src, CopyContext context) {
		super(src, context);
		m_itemClass = src.m_itemClass;
		// Only the item class is taken here; copyFrom fills in the items.
		setItems(newArray(4));
	}

	/** A storage array of the item class, so that subclasses may hold it as a typed array. */
	private Object[] newArray(int n) {
		// Storing an item that is not of the item class throws ArrayStoreException.
		return (Object[]) Array.newInstance(m_itemClass, n);
	}

	@Override
	protected void copyFrom(Registrant source, CopyContext context) {
		ObjectList src = (ObjectList) source;
		super.copyFrom(source, context);
		// Capacity is at least four: a 10-item source gives 10 slots, a 1-item source gives 4.
		setItems(newArray(Math.max(4, src.m_nSize)));
		m_nSize = src.m_nSize;
		for (int i = 0; i < m_nSize; i++)
			m_items[i] = CopyUtil.getDstCopy(src.m_items[i], context);
	}

	public final int getSize() {
		return m_nSize;
	}

	public final boolean isEmpty() {
		return m_nSize == 0;
	}

	/** Sorts the items by their natural order (they must be Comparable). */
	public void sort() {
		// A null within the size makes the sort throw NullPointerException.
		Arrays.sort(m_items, 0, m_nSize);
	}

	public final Object getObject(int i) {
		// An index at or past the size gives null instead of throwing; a negative index still
		// throws.
		return i < m_nSize ? m_items[i] : null;
	}

	public final Object[] getObjects() {
		// This is the live storage array, usually longer than the size, so read only the first
		// getSize() slots.
		return m_items;
	}

	/** Grows the list to at least n items; the new slots are null. */
	public void growSize(int n) {
		if (n > m_items.length) {
			// Capacity at least doubles: with 4 slots, n = 5 gives 8 and n = 20 gives 20.
			Object[] items = newArray(Math.max(n, m_items.length * 2));
			System.arraycopy(m_items, 0, items, 0, m_nSize);
			setItems(items);
		}
		// The size never shrinks here.
		if (n > m_nSize)
			m_nSize = n;
	}

	/** Makes the list n items long: new slots are null, items past n are dropped; without keep it is emptied first. */
	public void setSize(int n, boolean keep) {
		if (!keep)
			clear();
		if (n < m_nSize)
			delete(n, m_nSize - n);
		else
			growSize(n);
	}

	public void setObject(int i, Object o) {
		// An index past the end grows the list and leaves null gaps: setObject(7, x) on two items
		// gives size 8.
		growSize(i + 1);
		m_items[i] = o;
	}

	public void add(Object o) {
		setObject(m_nSize, o);
	}

	/** Inserts o at index i; the items from i on move up. */
	public void insert(Object o, int i) {
		growSize(m_nSize + 1);
		// The size is already one larger, so this moves (old size - i) items; i may equal the old
		// size.
		System.arraycopy(m_items, i, m_items, i + 1, m_nSize - 1 - i);
		m_items[i] = o;
	}

	/** Copies count items from index src to index dst, like System.arraycopy within the list. */
	public void move(int src, int dst, int count) {
		growSize(dst + count);
		// arraycopy copies overlapping ranges as if through a temporary array.
		System.arraycopy(m_items, src, m_items, dst, count);
	}

	/** Makes this list hold src's items, or the copies already made of them in the context. */
	public void shallowCopy(ObjectList src, CopyContext context) {
		m_items = new Object[Math.max(4, src.m_nSize)];
		m_nSize = src.m_nSize;
		for (int i = 0; i < m_nSize; i++) {
			Object o = src.m_items[i];
			// Items with no copy in the context stay shared, and so do all items when there is no
			// context.
			m_items[i] = context != null && context.hasDstCopy(o) ? context.getDstCopy(o) : o;
		}
	}

	public int indexOf(Object o) {
		// Compares by identity, not equals, so an equal but distinct object is not found.
		for (int i = 0; i < m_nSize; i++)
			if (m_items[i] == o)
				return i;
		return -1;
	}

	public boolean contains(Object o) {
		return indexOf(o) >= 0;
	}

	public boolean remove(Object o) {
		int i = indexOf(o);
		if (i >= 0)
			delete(i, 1);
		return i >= 0;
	}

	/** Removes n items from i on; the later items move down. */
	public void delete(int i, int n) {
		System.arraycopy(m_items, i + n, m_items, i, m_nSize - i - n);
		// Nulls the vacated tail so the list keeps no reference to dropped items.
		Arrays.fill(m_items, m_nSize - n, m_nSize, null);
		m_nSize -= n;
	}

	/** Sets n slots from i on to null, within the list. */
	public void clear(int i, int n) {
		// The range is clamped to the size, and the size does not change.
		Arrays.fill(m_items, Math.min(i, m_nSize), Math.min(i + n, m_nSize), null);
	}

	public void clear() {
		// Keeps the capacity and nulls every slot.
		Arrays.fill(m_items, null);
		m_nSize = 0;
	}

	/** Drops the trailing null slots. */
	public void shrink() {
		// Only trailing nulls are dropped: [a, null, b, null, null] becomes three items.
		while (m_nSize > 0 && m_items[m_nSize - 1] == null)
			m_nSize--;
	}

	/** Installs items as the storage array; subclasses may keep it as a typed array. */
	protected void setItems(Object[] items) {
		m_items = items;
	}
}
