package R;

import java.util.ArrayList;

import text.collation.CopyContext;

/**
 * A range that can be changed; corners are kept ordered, so row1 <= row2 and col1 <= col2.
 */
public class Area extends RangeRef2
{
	public Area()
	{
	}

	public Area(int top, int left, int bottom, int right)
	{
		set(top, left, bottom, right);
	}

	public void set(int row, int col)
	{
		set(row, col, row, col);
	}

	public void set(int top, int left, int bottom, int right)
	{
		m_row1 = Math.min(top, bottom);
		m_row2 = Math.max(top, bottom);
		m_col1 = Math.min(left, right);
		m_col2 = Math.max(left, right);
	}

	public void set(CellPosition rc)
	{
		set(rc.getRow(), rc.getCol());
	}

	public void set(CellPosition beginRc, CellPosition endRc)
	{
		set(beginRc.getRow(), beginRc.getCol(), endRc.getRow(), endRc.getCol());
	}

	public void copy(RangeRef2 src)
	{
		m_row1 = src.m_row1;
		m_col1 = src.m_col1;
		m_row2 = src.m_row2;
		m_col2 = src.m_col2;
	}

	/**
	 * An ordered list of areas.
	 */
	public static class Array
	{
		private final ArrayList<Area> m_items = new ArrayList<Area>();

		public int getSize()
		{
			return m_items.size();
		}

		public Area get(int i)
		{
			return m_items.get(i);
		}

		public Area[] getObjects()
		{
			return m_items.toArray(new Area[0]);
		}

		public void add(Area area)
		{
			m_items.add(area);
		}

		public void clear()
		{
			m_items.clear();
		}

		public void delete(int index, int count)
		{
			m_items.subList(index, index + count).clear();
		}

		/** Replaces the list by copies of the areas of src; areas hold no references to map. */
		public void copy(Array src, CopyContext context)
		{
			m_items.clear();
			for (Area a : src.m_items)
			{
				Area copy = new Area();
				copy.copy(a);
				m_items.add(copy);
			}
		}
	}
}
