package text.collation;

/**
 * register and unregister are expected to be called as a pair.
 */
public interface SourceRegistration extends Registrant {
	 /**
	  * Registers this source.
     */
	public void register();
	/**
	  * Unregisters this source.
     */
    public void unregister();
    public ValueSource getSource();
    public boolean hasSource();
}
