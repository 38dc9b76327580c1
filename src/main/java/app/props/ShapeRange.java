package app.props;

import com.mirafen.CellException;
import text.collation.ShapeIndexException;

/**
 * The public face of a range of shapes (ShapeRangeImpl.getAPI).
 */
public interface ShapeRange
{
	public int getShapeCount();

	/**
	 * Throws ShapeIndexException for an index the range has no shape at.
	 */
	public ShapeApi getShape(int index) throws ShapeIndexException;

	public boolean canRegroup();

	public boolean canUngroup();

	public void bringToFront() throws CellException;

	public void sendToBack() throws CellException;
}
