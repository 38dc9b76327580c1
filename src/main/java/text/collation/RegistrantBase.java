package text.collation;

/**
 * Base of the copyable registrants written as a copy constructor (createCopy) and a fill from a
 * source (copyFrom).
 */
public abstract class RegistrantBase implements Copyable
{
	protected RegistrantBase()
	{
	}

	/** Starts the copy of o: the context maps o to the new object. */
	protected RegistrantBase(RegistrantBase o, CopyContext context)
	{
		// With a null context no mapping from o to this object is recorded.
		if (context != null)
			context.setDstCopy(o, this);
	}

	/** A new copy of this object, made in the context. */
	public abstract Copyable createCopy(CopyContext context);

	/** Fills this object from other; the base holds nothing of its own. */
	public void copyFrom(Registrant other, CopyContext context)
	{
	}

	/** Orders two registrants of one class, 0 when they are alike. */
	public abstract int compare(Registrant other, CopyContext context);

	/**
	 * newInstance and copy route to createCopy and copyFrom, so a subclass implements only that
	 * pair.
	 */
	public Copyable newInstance(CopyContext context)
	{
		return createCopy(context);
	}

	public void copy(Registrant source, CopyContext context)
	{
		copyFrom(source, context);
	}
}
