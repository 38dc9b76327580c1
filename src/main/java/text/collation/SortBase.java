package text.collation;

/**
 * Base of the classes that sort with their own comparators.
 */
public abstract class SortBase
{
	/** Orders two elements: negative, 0 or positive. */
	public interface Comparator
	{
		/**
		 * Same sign convention as java.util.Comparator, but it takes plain Objects.
		 */
		int compare(Object element1, Object element2);
	}
}
