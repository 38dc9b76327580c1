package text.collation;

import java.util.ArrayList;

/**
 * A list of distinct items, such as the fonts a set of labels use.
 */
public class ItemList extends ArrayList<Object>
{
	public static final long serialVersionUID = 1L;

	/** Adds the item unless the list has an equal one. */
	public void addItem(Object item)
	{
		// contains compares with equals and scans the whole list, so each add is linear.
		if (!contains(item))
			add(item);
	}
}
