package text.collation;

/**
 * Base of the objects that equal objects may share: a copy is made by sharedNewInstance and
 * filled by sharedCopy, and compare tells whether two of them are alike (0) or not (1).
 */
public abstract class Shareable extends Entity {
	protected abstract Shareable sharedNewInstance(CopyContext context);

	protected abstract void sharedCopy(Registrant source, CopyContext context);

	/** 0 when registrant is alike, else 1: a test for sharing, not an order. */
	public abstract int compare(Registrant registrant);

	/**
	 * Both copy entry points go to the shared pair, so subclasses implement sharedNewInstance and
	 * sharedCopy.
	 */
	@Override
	public Copyable newInstance(CopyContext context) {
		return sharedNewInstance(context);
	}

	@Override
	public void copy(Registrant source, CopyContext context) {
		sharedCopy(source, context);
	}
}
