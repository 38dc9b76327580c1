package text.collation;

import java.util.ArrayList;

/**
 * An ordered array of shared objects of one class. Before a book is written the objects still in
 * use are kept (prepareNewIndex flags all unused, the users flag theirs used, compact drops the
 * rest) and each gets its position as index.
 */
public class SharedArray extends SharedObject
{
	private final Class<?> m_itemClass;
	private final ArrayList<SharedObject> m_items = new ArrayList<>();

	public SharedArray(Class<?> itemClass)
	{
		m_itemClass = itemClass;
	}

	public int getSize()
	{
		return m_items.size();
	}

	public Object getObject(int i)
	{
		return m_items.get(i);
	}

	public void add(Object o)
	{
		// The cast throws ClassCastException for an object of another class before any index is
		// set.
		SharedObject so = (SharedObject) m_itemClass.cast(o);
		// The index is the position the object is about to take.
		so.setIndex(m_items.size());
		m_items.add(so);
	}

	/** The position of o, -1 when absent. */
	public int find(Object o)
	{
		return m_items.indexOf(o);
	}

	/** Empties the slot i (its object is no longer held); a negative i is ignored. */
	public void clear(int i)
	{
		// The slot stays, so later objects keep their positions and indexes.
		if (i >= 0)
			m_items.set(i, null);
	}

	public void clear()
	{
		m_items.clear();
	}

	public void dispose()
	{
		m_items.clear();
	}

	/** Makes this array the copy of src: each object copied through the context. */
	public void copy(SharedArray src, CopyContext context)
	{
		m_items.clear();
		for (SharedObject o : src.m_items)
		{
			int size = m_items.size();
			// Null slots copy as null, so each slot of this array matches the same slot of src.
			SharedObject c = o == null ? null : (SharedObject) makeCopy(o, context);
			// makeCopy may already have added the copy. The size check keeps it from being added
			// twice and keeps the slots aligned with src.
			if (m_items.size() == size)
				m_items.add(c);
		}
	}

	/** The copy of o in the context, made and added to this array when there is none yet. */
	public Object makeCopy(Object o, CopyContext context)
	{
		// A copy already made in this context is reused, so an object shared by several owners is
		// copied once.
		if (context.hasDstCopy(o))
			return context.getDstCopy(o);
		Object copy = CopyUtil.clone(o, context);
		context.setDstCopy(o, copy);
		// indexOf compares with equals, so an equal object already in the array counts as present
		// and is not added again.
		if (find(copy) < 0)
			add(copy);
		return copy;
	}

	/** Makes the objects of t, in order, the contents of the array. */
	protected void setItems(Object[] t)
	{
		m_items.clear();
		for (Object o : t)
			add(o);
	}

	public void setNewIndexToIdentity()
	{
		// Null slots are skipped; each other object's index becomes its slot.
		for (int i = 0; i < m_items.size(); i++)
			if (m_items.get(i) != null)
				m_items.get(i).setIndex(i);
	}

	/** Flags the objects from start on as unused. */
	public void prepareNewIndex(int start)
	{
		// Objects before start keep their flags.
		for (int i = start; i < m_items.size(); i++)
			if (m_items.get(i) != null)
				m_items.get(i).setUnusedIndexFlag();
	}

	/** Drops the empty slots and the objects flagged unused from start on. */
	public void compact(int start)
	{
		// Walks from the end, so removals do not shift the slots still to be visited. Indexes are
		// left stale until setNewIndexToIdentity renumbers them.
		for (int i = m_items.size(); --i >= start;)
			if (m_items.get(i) == null || m_items.get(i).isUnusedIndexFlag())
				m_items.remove(i);
	}
}
