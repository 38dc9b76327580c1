package R;

import java.util.ArrayList;
import java.util.Iterator;

import text.collation.CopyContext;
import text.collation.Registrant;

/**
 * A range that can be changed; corners are kept ordered, so row1 <= row2 and col1 <= col2.
 */
public class Area extends RangeRef2 implements Registrant
{
	public Area()
	{
	}

	/** A copy of the range r. */
	public Area(RangeRef2 r)
	{
		this(r.getRow1(), r.getCol1(), r.getRow2(), r.getCol2());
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
		// Every setter ends here, so the corners stay ordered: set(5, 2, 1, 7) gives rows 1..5 and
		// columns 2..7.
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
		// The corners are taken as they are, without reordering, so they stay ordered only if
		// src's are.
		m_row1 = src.m_row1;
		m_col1 = src.m_col1;
		m_row2 = src.m_row2;
		m_col2 = src.m_col2;
	}

	public void setRow1(int row1)
	{
		// Goes through set, so a new row1 past row2 swaps them: rows 2..5 with setRow1(9) become
		// rows 5..9.
		setRows(row1, m_row2);
	}

	public void setRow2(int row2)
	{
		setRows(m_row1, row2);
	}

	public void setCol1(int col1)
	{
		setCols(col1, m_col2);
	}

	public void setCol2(int col2)
	{
		setCols(m_col1, col2);
	}

	/** Sets the rows, keeping them ordered. */
	public void setRows(int row1, int row2)
	{
		set(row1, m_col1, row2, m_col2);
	}

	public void setCols(int col1, int col2)
	{
		set(m_row1, col1, m_row2, col2);
	}

	/** Makes the area cover every row of its columns. */
	public void resetRows()
	{
		setRows(0, MAX_ROW);
	}

	public void resetCols()
	{
		setCols(0, MAX_COL);
	}

	/** Refuses rows off the sheet or out of order. */
	public void checkRows(int row1, int row2) throws ReferenceException
	{
		CellRefUtil.checkRows(row1, row2);
	}

	public void checkCols(int col1, int col2) throws ReferenceException
	{
		CellRefUtil.checkCols(col1, col2);
	}

	/** Moves the area by dr rows and dc columns. */
	public void add(int dr, int dc)
	{
		set(m_row1 + dr, m_col1 + dc, m_row2 + dr, m_col2 + dc);
	}

	public boolean intersects(int row1, int col1, int row2, int col2)
	{
		// Bounds are inclusive, so ranges that share only an edge row or column intersect: rows
		// 1..3 and 3..5 do.
		return m_row1 <= row2 && row1 <= m_row2 && m_col1 <= col2 && col1 <= m_col2;
	}

	public boolean contains(RangeRef2 r)
	{
		return r.m_row1 >= m_row1 && r.m_row2 <= m_row2 && r.m_col1 >= m_col1 && r.m_col2 <= m_col2;
	}

	/**
	 * The area cut into pieces that do not cross the edges of the rectangle: the bands above and
	 * below it, the parts left and right of it, and the part inside it.
	 */
	public Array fragment(int row1, int col1, int row2, int col2)
	{
		// Example: this area rows 0..9, cols 0..9, cut by rows 2..4, cols 3..5, gives rows 0..1
		// all cols; rows 2..4 cols 0..2, 3..5 and 6..9; then rows 5..9 all cols.
		Array pieces = new Array();
		if (!intersects(row1, col1, row2, col2))
		{
			pieces.add(new Area(m_row1, m_col1, m_row2, m_col2));
			return pieces;
		}
		// The left, inside and right pieces keep to the overlapping rows, so they never overlap
		// the bands above and below.
		int top = Math.max(m_row1, row1), bottom = Math.min(m_row2, row2);
		if (m_row1 < row1)
			pieces.add(new Area(m_row1, m_col1, row1 - 1, m_col2));
		if (m_col1 < col1)
			pieces.add(new Area(top, m_col1, bottom, col1 - 1));
		// Added whenever the two overlap, so fragment never returns an empty list.
		pieces.add(new Area(top, Math.max(m_col1, col1), bottom, Math.min(m_col2, col2)));
		if (m_col2 > col2)
			pieces.add(new Area(top, col2 + 1, bottom, m_col2));
		if (m_row2 > row2)
			pieces.add(new Area(row2 + 1, m_col1, m_row2, m_col2));
		return pieces;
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

		public Iterator<Area> iterator()
		{
			return m_items.iterator();
		}

		/** Removes this very area (not an equal one); whether it was there. */
		public boolean remove(Area area)
		{
			// Compares by identity: an equal area that is another object is not removed.
			for (int i = 0; i < m_items.size(); i++)
				if (m_items.get(i) == area)
				{
					m_items.remove(i);
					return true;
				}
			return false;
		}

		public void delete(int index, int count)
		{
			// A count of 0 removes nothing; index + count past the size throws
			// IndexOutOfBoundsException.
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
