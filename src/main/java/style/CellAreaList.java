package style;

import java.util.ArrayList;

import R.Area;

/**
 * A list of cell areas of a sheet (its merged cells), walked with an Iterator.
 */
public class CellAreaList
{
	private final ArrayList<Area> m_areas = new ArrayList<>();

	public void add(Area area)
	{
		m_areas.add(area);
	}

	public Iterator iterator()
	{
		return new Iterator();
	}

	/** next moves to the next area (false after the last) and get gives it. */
	public class Iterator
	{
		/**
		 * The index starts before the first area, so next must be called before get.
		 */
		private int m_index = -1;

		public boolean next()
		{
			// The list is read live, so areas added after the iterator was made are still seen.
			return ++m_index < m_areas.size();
		}

		public Area get()
		{
			return m_areas.get(m_index);
		}
	}
}
