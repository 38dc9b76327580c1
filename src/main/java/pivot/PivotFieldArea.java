package pivot;

import java.util.ArrayList;
import java.util.List;

/**
 * The labels of the row or column area in the last layout, line by line (getField), for the
 * mouse: a label cell is line index at level offset. getOffset is the number of levels, which
 * turns a cell's distance from the values into its level.
 */
public class PivotFieldArea
{
	private final List<PivotItemArea> m_lines = new ArrayList<>();
	private int m_nLevels, m_activeIndex;

	/**
	 * Starts each layout: old lines go, and levels becomes what getOffset returns.
	 */
	void clear(int levels)
	{
		m_lines.clear();
		m_nLevels = levels;
	}

	void add(PivotItemArea line)
	{
		m_lines.add(line);
	}

	public int getFieldCount()
	{
		return m_lines.size();
	}

	public PivotItemArea getField(int i)
	{
		return m_lines.get(i);
	}

	public int getOffset()
	{
		return m_nLevels;
	}

	public void setActiveIndex(int level)
	{
		m_activeIndex = level;
	}
}
