package graphics;

import java.util.ArrayList;

import R.RangeAnchor;

/**
 * The anchors of a sheet, walked by type; they follow the sheet's cells when these move.
 */
public class AnchorList
{
	private final ArrayList<RangeAnchor> m_anchors = new ArrayList<RangeAnchor>();

	public void add(RangeAnchor anchor)
	{
		m_anchors.add(anchor);
	}

	public void remove(RangeAnchor anchor)
	{
		// Walks back from the end, so removing keeps the indexes ahead valid. Every entry of the
		// same object goes.
		for (int i = m_anchors.size(); --i >= 0;)
			if (m_anchors.get(i) == anchor)
				m_anchors.remove(i);
	}

	/** The cells row1..row2, col1..col2 moved by dr rows and dc columns: the anchors follow. */
	public void cellsMoved(int row1, int col1, int row2, int col2, int dr, int dc)
	{
		// Walks a copy, so anchors may add or remove anchors while they move.
		for (RangeAnchor a : m_anchors.toArray(new RangeAnchor[0]))
			a.cellsMoved(row1, col1, row2, col2, dr, dc);
	}

	public Iterator getIterator(int type)
	{
		return new Iterator(type);
	}

	/** Walks a snapshot of the anchors of one type: next() moves on, get() gives the current one. */
	public class Iterator
	{
		private final int m_nType;
		/**
		 * A snapshot taken when the iterator is made. Later adds and removes are not seen.
		 */
		private final RangeAnchor[] m_items = m_anchors.toArray(new RangeAnchor[0]);
		private int m_nIndex = -1;

		Iterator(int type)
		{
			m_nType = type;
		}

		public boolean next()
		{
			while (++m_nIndex < m_items.length)
				if (m_items[m_nIndex].getType() == m_nType)
					return true;
			return false;
		}

		/**
		 * Valid only after next returned true.
		 */
		public RangeAnchor get()
		{
			return m_items[m_nIndex];
		}

		public void release()
		{
		}
	}
}
