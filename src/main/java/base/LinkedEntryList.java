package base;

/**
 * A singly headed list of entries that link to their neighbours themselves.
 */
public class LinkedEntryList {
	/** An entry of the list: it keeps the links to its neighbours. */
	public interface Entry {
		Entry getNextEntry();

		Entry setNextEntry(Object entry);

		void setPrevEntry(Entry entry);
	}

	protected Entry m_first;

	/** Links e in after prev, or first when prev is null. */
	public void insertAfter(Entry prev, Entry e) {
		// With prev null, e becomes first and the old first entry follows it.
		Entry next = prev == null ? m_first : prev.getNextEntry();
		e.setNextEntry(next);
		e.setPrevEntry(prev);
		if (next != null)
			next.setPrevEntry(e);
		if (prev == null)
			m_first = e;
		else
			prev.setNextEntry(e);
	}

	/** Unlinks e, whose previous entry is prev (null when e is first). */
	public void remove(Entry prev, Entry e) {
		// prev must be e's actual predecessor, and null only when e is first. Nothing here checks
		// this.
		Entry next = e.getNextEntry();
		if (prev == null)
			m_first = next;
		else
			prev.setNextEntry(next);
		if (next != null)
			next.setPrevEntry(prev);
		// e's links are cleared so it can be inserted again.
		e.setNextEntry(null);
		e.setPrevEntry(null);
	}

	public void clear() {
		// Only the head is dropped; the entries keep their links to each other.
		m_first = null;
	}
}
