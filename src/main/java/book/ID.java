package book;

import pivot.PivotRange;

/**
 * Identifies the pivot range(s) a search is for, for example by the source they summarize.
 */
public interface ID
{
	/**
	 * True when the range is one the search is for. Several ranges may match one ID.
	 */
	boolean identifies(PivotRange range);
}
