package text.collation;

/**
 * A copyable object that is also cloned on its own (Copyable.clone).
 */
public abstract class CloneableObject extends CopyableObject
{
	protected CloneableObject()
	{
	}

	/**
	 * Copy constructor that createCopy finds by reflection; each concrete subclass needs one.
	 */
	protected CloneableObject(CloneableObject src, CopyContext context)
	{
		super(src, context);
	}
}
