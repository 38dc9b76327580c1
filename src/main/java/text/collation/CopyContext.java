package text.collation;

import java.util.IdentityHashMap;

/**
 * The context of one copy: it maps each source object to its copy, so that references inside the
 * copied objects can be pointed at the copies. Objects that are not copyable and not mapped are
 * shared. The flags tell an undo copy (saving or rolling back) from an ordinary one.
 */
public class CopyContext {
	public static final int eUndoSave = 1;
	public static final int eUndoRollback = 2;

	/**
	 * Keyed by identity, so equal but distinct sources each get their own copy.
	 */
	protected final IdentityHashMap<Object, Object> m_map;
	protected final int m_nFlags;

	public CopyContext() {
		this(0);
	}

	public CopyContext(int flags) {
		m_map = new IdentityHashMap<Object, Object>();
		m_nFlags = flags;
	}

	/** A context over the same map and flags as base. */
	protected CopyContext(CopyContext base) {
		// Shares the map, so a copy made through either context is seen by both.
		m_map = base.m_map;
		m_nFlags = base.m_nFlags;
	}

	/** The copy of src: the mapped one, else a new copy of a copyable, else src itself. */
	public Object getDstCopy(Object src) {
		if (src == null)
			return null;
		Object dst = m_map.get(src);
		if (dst == null) {
			if (!(src instanceof Copyable))
				return src;
			Copyable copy = ((Copyable) src).newInstance(this);
			// Mapped before it is filled, so a reference back to src met during copy finds this
			// copy instead of recursing without end.
			m_map.put(src, copy);
			copy.copy((Registrant) src, this);
			dst = copy;
		}
		return dst;
	}

	public void setDstCopy(Object src, Object dst) {
		m_map.put(src, dst);
	}

	/** Whether a copy of src has been made or recorded. */
	public boolean hasDstCopy(Object src) {
		return m_map.containsKey(src);
	}

	public boolean isUndo() {
		return (m_nFlags & (eUndoSave | eUndoRollback)) != 0;
	}

	public boolean isUndoSave() {
		return (m_nFlags & eUndoSave) != 0;
	}

	public boolean isUndoRollback() {
		return (m_nFlags & eUndoRollback) != 0;
	}
}
