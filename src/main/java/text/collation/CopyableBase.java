package text.collation;

/**
 * Base of the copyable objects: subclasses make their empty shell in newInstance and fill it in
 * copy. clone is public and goes through the two.
 */
public abstract class CopyableBase implements Copyable {
	/** The base holds no state, so there is nothing to copy at this level. */
	@Override
	public void copy(Registrant source, CopyContext context) {
	}

	/** Whether the other object has the same contents; by default only itself. */
	public boolean equals(Registrant other) {
		return this == other;
	}

	public boolean isEmpty() {
		return false;
	}

	@Override
	public Object clone() {
		// Each call uses a fresh context, so no copy map is shared with other copies.
		CopyContext context = new CopyContext();
		Copyable copy = newInstance(context);
		copy.copy(this, context);
		return copy;
	}
}
