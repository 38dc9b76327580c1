package R;

import java.util.ArrayList;
import java.util.IdentityHashMap;

/**
 * One of a book's shared tables (cell formats, fonts, number formats, validation rules) in the
 * order of the file's indexes; before a write each entry gets the index it is written under.
 */
public class FormatTable {
	private final ArrayList<Object> m_items = new ArrayList<>();

	public int getSize() {
		return m_items.size();
	}

	public Object get(int index) {
		return m_items.get(index);
	}

	/** The cell format with this index; a file's cell may name one past the end, which gives null. */
	public FormatImpl getFormatAt(int index) {
		// A negative index still throws.
		return index < m_items.size() ? (FormatImpl) m_items.get(index) : null;
	}

	public void add(Object item) {
		m_items.add(item);
	}

	public void clear() {
		m_items.clear();
	}

	@SuppressWarnings("unchecked")
	<T> ArrayList<T> list() {
		// Not a copy: an unchecked view of the table's own list, so adding through it changes the
		// table. The caller must know the element type.
		return (ArrayList<T>) m_items;
	}

	/** A format of its own for a cell that had format: a copy of it, or a new one for the default; with bMerge for merged cells. */
	public FormatImpl deriveFormat(FormatImpl format, boolean bMerge) {
		FormatImpl f = format != null ? format.copyFormat() : new FormatImpl();
		// |= keeps a merged source merged when bMerge is false.
		f.m_bMergeCells |= bMerge;
		return f;
	}

	/**
	 * Looked up by identity, so two equal but distinct items keep their own indexes.
	 */
	private final IdentityHashMap<Object, Integer> m_newIndex = new IdentityHashMap<>();

	/** Each entry is written under its own index. */
	public void setNewIndexToIdentity() {
		// Cleared first, so items removed since the last call give -1. An item held twice gets its
		// last index.
		m_newIndex.clear();
		for (int i = 0; i < m_items.size(); i++)
			m_newIndex.put(m_items.get(i), i);
	}

	/** The index item is written under, -1 when the table does not hold it. */
	public int getNewIndex(Object item) {
		Integer i = m_newIndex.get(item);
		return i != null ? i : -1;
	}
}
