package text.collation;

import java.util.ArrayList;
import java.util.List;

/**
 * A shared object that owns other registrants (kept in order); clear lets them all go.
 */
public abstract class SharedContainer extends SharedObject
{
	private final List<Object> m_members = new ArrayList<>();

	public void clear()
	{
		// Members are only dropped; nothing is called on them.
		m_members.clear();
	}
}
