package editing;

/**
 * An object that lets go of what it holds when it is no longer used.
 */
public interface Destroyable
{
	/**
	 * Lets go of what the object holds once it is no longer used.
	 */
	void destroy();
}
