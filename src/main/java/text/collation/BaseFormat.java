package text.collation;

/**
 * Base of the format parts: equals(Registrant) tells whether another part has the same contents,
 * by default only itself.
 */
public abstract class BaseFormat implements FormatItem
{
	/**
	 * This overloads equals(Object) and does not override it; subclasses compare contents.
	 */
	public boolean equals(Registrant other)
	{
		return this == other;
	}
}
