package text.collation;

/**
 * Base of the shareable values that make their own empty copy in newInstance and fill it in
 * copyFrom; clear empties one for reuse.
 */
public abstract class ShareableBase extends Shareable
{
	protected ShareableBase()
	{
	}

	protected ShareableBase(ShareableBase src, CopyContext context)
	{
	}

	/**
	 * Re-declared abstract with the narrower Shareable return type, so every subclass makes its
	 * own instance.
	 */
	@Override
	public abstract Shareable newInstance(CopyContext context);

	@Override
	protected Shareable sharedNewInstance(CopyContext context)
	{
		// sharedNewInstance calls newInstance, so a newInstance that called sharedNewInstance
		// would recurse without end.
		return newInstance(context);
	}

	@Override
	protected void sharedCopy(Registrant source, CopyContext context)
	{
		copyFrom(source, context);
	}

	protected void copyFrom(Registrant source, CopyContext context)
	{
	}

	/** The base holds nothing, so there is nothing to empty at this level. */
	public void clear()
	{
	}

	@Override
	public int compare(Registrant registrant)
	{
		// Identity only: two distinct objects with equal contents are not shared unless a subclass
		// overrides this.
		return registrant == this ? 0 : 1;
	}
}
