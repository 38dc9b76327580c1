package text.collation;

/**
 * A registrant that can be copied: newInstance makes an empty shell, then copy fills it from the
 * source.
 */
public interface Copyable extends Registrant {
	public Copyable newInstance(CopyContext context);

	public void copy(Registrant source, CopyContext context);
}
