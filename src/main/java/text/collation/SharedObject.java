package text.collation;

/**
 * Base of the shared objects held in a SharedArray: each carries its index in the array, and
 * during a compaction a flag telling whether it is still used.
 */
public abstract class SharedObject implements SharedRegistrant
{
	/**
	 * Stays -1 until a SharedArray adds the object.
	 */
	private int m_index = -1;
	private boolean m_bUnused;

	/** Copies the state of src that this class holds: the index of the source. */
	public void sharedCopy(Registrant src, CopyContext context)
	{
		// Only the index is copied, not the unused flag. src must be a SharedObject, or the cast
		// throws.
		m_index = ((SharedObject) src).m_index;
	}

	public int getIndex()
	{
		return m_index;
	}

	/**
	 * Package-private, so only classes of this package, such as SharedArray, set it.
	 */
	void setIndex(int index)
	{
		m_index = index;
	}

	public boolean isUnusedIndexFlag()
	{
		return m_bUnused;
	}

	public void setUnusedIndexFlag()
	{
		m_bUnused = true;
	}

	public void setUsedIndexFlag()
	{
		m_bUnused = false;
	}
}
