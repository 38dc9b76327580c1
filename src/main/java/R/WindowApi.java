package R;

/**
 * The book window's API as the book sees it: the public view plus the lock it is called under.
 */
public interface WindowApi extends Color2
{
	/**
	 * Every getLock must be paired with a releaseLock, in a finally block as the book does.
	 */
	void getLock();

	void releaseLock();
}
