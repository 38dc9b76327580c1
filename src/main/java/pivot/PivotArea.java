package pivot;

import java.util.ArrayList;
import java.util.List;

/**
 * One area of a pivot range and its fields in order: page (0), row (1), column (2) or data (3).
 */
public class PivotArea
{
	public static final int ePage = 0, eRow = 1, eColumn = 2, eData = 3;

	private final int m_type;
	private final List<Object> m_fields = new ArrayList<>();

	PivotArea(int type)
	{
		m_type = type;
	}

	public int getType()
	{
		return m_type;
	}

	public int getItemCount()
	{
		return m_fields.size();
	}

	public Object getField(int i)
	{
		return m_fields.get(i);
	}

	public int indexOf(Object field)
	{
		return m_fields.indexOf(field);
	}

	void add(Object field, int position)
	{
		m_fields.remove(field);
		m_fields.add(position < 0 || position > m_fields.size() ? m_fields.size() : position, field);
	}

	void remove(Object field)
	{
		m_fields.remove(field);
	}
}
