package text.collation;

/**
 * A copyable model object whose copy is made by its copy constructor (createCopy) and filled by
 * copyFrom.
 */
public abstract class Entity extends CopyableObject
{
	protected Entity()
	{
	}

	protected Entity(Entity src, CopyContext context)
	{
		super(src, context);
	}

	@Override
	protected Entity createCopy(CopyContext context)
	{
		// Narrows the return type; the copy still comes from the reflective copy constructor.
		return (Entity) super.createCopy(context);
	}
}
