package text.collation;

/**
 * Holder of the array containers' copy strategy.
 */
public final class ArrayContainer {
	private ArrayContainer() {
	}

	/** The default array strategy: a copy shares the items (isSharedCopy), subclasses may copy them. */
	public static class ArrayStrategy implements Container.Strategy {
		@Override
		public Container.Strategy getInstanceCopy() {
			// The strategy keeps no state, so a copy shares this instance.
			return this;
		}

		protected boolean isSharedCopy() {
			// A subclass returns false to have the items copied.
			return true;
		}
	}
}
