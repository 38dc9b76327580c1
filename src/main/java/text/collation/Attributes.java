package text.collation;

/**
 * A set of properties, each of which is either defined or not.
 */
public interface Attributes
{
	/**
	 * A property of an attribute set. Each one takes its position from getNextPosition when it is
	 * made, so the positions follow the order in which the constants are created.
	 */
	public abstract static class EProperty
	{
		/**
		 * The initializer runs inside the constructor before any subclass field is set, so
		 * getNextPosition must not read subclass fields.
		 */
		public final int m_nPosition = getNextPosition();

		public abstract int getNextPosition();
	}

	public boolean isDefineProp(EProperty eProp);
}
