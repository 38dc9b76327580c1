package view;

/**
 * What a hit tool was over when it acted: the kind of object a context menu or event is about.
 */
public final class ContextKind
{
	/** A cell of a pivot range. */
	public static final ContextKind eContextPivotRange = new ContextKind("PivotRange");

	private final String m_name;

	/**
	 * Private, so the constants are the only kinds and can be compared by identity.
	 */
	private ContextKind(String name)
	{
		m_name = name;
	}

	public String toString()
	{
		return m_name;
	}
}
