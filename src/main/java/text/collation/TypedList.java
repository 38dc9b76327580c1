/*
 * Keeps added items in order, checking each against the class given at construction.
 */
package text.collation;

import java.util.ArrayList;
import java.util.List;

/**
 * A list that takes only objects of one class.
 */
public class TypedList {
	private final Class<?> m_class;
	private final List<Object> m_items = new ArrayList<>();

	public TypedList(Class<?> itemClass) {
		m_class = itemClass;
	}

	public void add(Object item) {
		// A wrong type throws ClassCastException before anything is added; null passes the cast.
		m_items.add(m_class.cast(item));
	}

	public Object getObject(int index) {
		return m_items.get(index);
	}

	public int getSize() {
		return m_items.size();
	}
}
