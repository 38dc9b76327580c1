package pivot;

import java.util.ArrayList;
import java.util.List;

import R.Area;
import R.AreaRegion;

/**
 * The field buttons of a pivot range's last layout: the cell of each page, row and column
 * field's name, with the field it stands for (area j is field j).
 */
public class PivotFieldLayout
{
	private final AreaRegion m_areas = new AreaRegion();
	private final List<HitTarget> m_fields = new ArrayList<>();

	/**
	 * Both lists are cleared together so that area j stays field j.
	 */
	void clear()
	{
		m_areas.clear();
		m_fields.clear();
	}

	/**
	 * The one-cell area and its field go in at the same index, keeping the two lists aligned.
	 */
	void add(HitTarget field, int row, int col)
	{
		m_areas.addDirect(new Area(row, col, row, col));
		m_fields.add(field);
	}

	public AreaRegion getAreas()
	{
		return m_areas;
	}

	public HitTarget getField(int i)
	{
		return m_fields.get(i);
	}
}
