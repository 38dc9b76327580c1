package pivot;

/**
 * The public side of a pivot range.
 */
public interface PivotRangeApi
{
	/**
	 * The range's name as the public side reports it.
	 */
	String getName();
}
