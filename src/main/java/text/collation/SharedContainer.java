package text.collation;

/**
 * A shared object that owns other registrants (kept in order); clear lets them all go.
 */
public abstract class SharedContainer extends SharedObject
{
	private final java.util.List<Object> m_members = new java.util.ArrayList<>();

	public void clear()
	{
		m_members.clear();
	}
}
