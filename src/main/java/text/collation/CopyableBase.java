package text.collation;

/**
 * Base of the copyable objects: subclasses make their empty shell in newInstance and fill it in
 * copy. clone is public and goes through the two.
 */
public abstract class CopyableBase implements Copyable {
	@Override
	public Object clone() {
		CopyContext context = new CopyContext();
		Copyable copy = newInstance(context);
		copy.copy(this, context);
		return copy;
	}
}
