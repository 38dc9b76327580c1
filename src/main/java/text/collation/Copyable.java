package text.collation;

/**
 * A registrant that can be copied: newInstance makes an empty shell, then copy fills it from the
 * source.
 */
public interface Copyable extends Registrant {
	public Copyable newInstance(CopyContext context);

	public void copy(Registrant source, CopyContext context);

	/** A new copy of this object, filled in the context (which may be null). */
	public default Object clone(CopyContext context) {
		// The new copy is not entered in the context's map.
		Copyable copy = newInstance(context);
		copy.copy(this, context);
		return copy;
	}
}
