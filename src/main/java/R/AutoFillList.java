package R;

import java.util.ArrayList;
import java.util.List;

/**
 * A book's custom autofill lists, each one string of items.
 */
public class AutoFillList {
	private final List<String> m_lists = new ArrayList<>();

	public int getSize() {
		return m_lists.size();
	}

	public String getItems(int index) {
		return m_lists.get(index);
	}

	// Replaces the list at index, or adds one when index is the count.
	public void setItems(int index, String items) {
		if (index == m_lists.size())
			m_lists.add(items);
		else
			m_lists.set(index, items);
	}

	public void deleteItems(int index) {
		// The lists after index move down one place, so their indexes drop by one.
		m_lists.remove(index);
	}
}
