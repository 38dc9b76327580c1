package text.collation;

/**
 * Base of the parts of a shape (such as its text box) that are copied with it: made by the copy
 * constructor, then filled by copyFrom.
 */
public abstract class ComponentBase extends CopyableObject
{
	protected ComponentBase()
	{
	}

	/**
	 * Copy constructor that createCopy finds by reflection; keep its exact signature.
	 */
	protected ComponentBase(ComponentBase src, CopyContext context)
	{
		super(src, context);
	}
}
