package text.collation;

/**
 * A container of copyable items; its strategy decides how the items are copied.
 */
public interface Container {
	/** How a container copies its items; each copy of the container gets its own strategy. */
	public interface Strategy {
		/**
		 * Called for each new copy of the container; the result belongs to that copy.
		 */
		Strategy getInstanceCopy();
	}
}
