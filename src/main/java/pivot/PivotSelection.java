package pivot;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields (and items of field areas) of pivot ranges that the mouse selected on a sheet.
 */
public class PivotSelection
{
	private final List<HitTarget> m_fields = new ArrayList<>();
	private final List<int[]> m_items = new ArrayList<>();

	public boolean hasFields()
	{
		return !m_fields.isEmpty();
	}

	public boolean hasSelection()
	{
		return !m_fields.isEmpty() || !m_items.isEmpty();
	}

	public void clear()
	{
		m_fields.clear();
		m_items.clear();
	}

	/** Makes field the only selection. */
	public void select(HitTarget field)
	{
		clear();
		add(field);
	}

	public void add(HitTarget field)
	{
		// A field already selected is not added again, so the list holds no duplicates.
		if (!m_fields.contains(field))
			m_fields.add(field);
	}

	/** Makes the item at level offset of line index of area the only selection. */
	public void select(PivotFieldArea area, int index, int offset)
	{
		clear();
		addToSelection(area, index, offset);
	}

	public void addToSelection(PivotFieldArea area, int index, int offset)
	{
		// Each item is kept as a pair {line index, level offset}. Unlike fields, the same pair can
		// be added twice.
		m_items.add(new int[] { index, offset });
	}
}
