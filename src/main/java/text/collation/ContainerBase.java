package text.collation;

/**
 * A container lent to a client (its borrowing client). Its copy shell comes from copyWithDst and
 * is filled by copyFromItem; cloneAndRegister makes a clone known where the container is listed,
 * and unregister takes it out again.
 */
public abstract class ContainerBase extends CloneableObject
{
	protected ContainerBase()
	{
	}

	protected ContainerBase(ContainerBase src, CopyContext context)
	{
		super(src, context);
	}

	protected abstract CopyableObject copyWithDst(CopyContext context);

	public abstract SharingClient getBorrowingClient();

	protected abstract CloneableObject cloneAndRegister(CopyContext context);

	protected abstract void unregister();

	/**
	 * The shell comes from copyWithDst rather than a reflective copy constructor, so subclasses
	 * need not declare one.
	 */
	@Override
	protected Copyable createCopy(CopyContext context)
	{
		return copyWithDst(context);
	}

	@Override
	protected void copyFrom(Registrant source, CopyContext context)
	{
		// Base state is copied first, so copyFromItem finds it already in place.
		super.copyFrom(source, context);
		copyFromItem(source, context);
	}

	/** The root holds no state of its own, so there is nothing to copy at this level. */
	protected void copyFromItem(Registrant source, CopyContext context)
	{
	}

	/**
	 * Copies the sharing between this container and the one lent to borrowingClient; bThis tells
	 * that borrowingClient is the copy of this container. The root shares nothing of its own.
	 */
	protected void copyFrom(SharingClient borrowingClient, CopyContext context, boolean bThis)
	{
	}
}
