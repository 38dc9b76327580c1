package app.props;

import text.collation.Copyable;

/**
 * The bounds of a shape part, in model or in view coordinates, that can be merged with others.
 */
public interface Bounds extends Copyable
{
	/**
	 * Whether these bounds are in model rather than view coordinates.
	 */
	boolean isModelCoordinates();

	/** Grows these bounds to cover the other bounds as well. */
	void union(Bounds bounds);
}
