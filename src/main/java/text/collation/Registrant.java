package text.collation;

/**
 * An object that takes part in copying: a copy context maps each source registrant to its copy.
 * Without a context a registrant stands for itself (a shallow copy shares it).
 */
public interface Registrant {
	/** The copy of this object made in the context, this object itself when there is no context. */
	public default Object getDstCopy(CopyContext context) {
		// Without a context the object is its own copy, so callers share it.
		return context == null ? this : context.getDstCopy(this);
	}

	/** Records dst as the copy of this object in the context. */
	public default void setDstCopy(Object dst, CopyContext context) {
		// Unlike getDstCopy, this needs a context; there is no fallback for null.
		context.setDstCopy(this, dst);
	}
}
