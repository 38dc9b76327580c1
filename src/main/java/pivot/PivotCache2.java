package pivot;

import java.util.ArrayList;
import java.util.List;

/**
 * Parts of a pivot cache's calculated items.
 */
public final class PivotCache2
{
	private PivotCache2()
	{
	}

	/** The parsed formula of a calculated item: the field and item names it uses. */
	public static class Item
	{
		final List<ItemNameToken> m_names = new ArrayList<>();

		public int getNameCount()
		{
			return m_names.size();
		}

		public ItemNameToken getName(int i)
		{
			return m_names.get(i);
		}
	}
}
