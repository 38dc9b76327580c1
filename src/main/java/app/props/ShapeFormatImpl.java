package app.props;

import com.mirafen.CellException;

/**
 * The format of shapes (fill, line, font, alignment) read from a range and applied to it.
 */
public abstract class ShapeFormatImpl
{
	/** Loads the format of the range's focus shape (its last). */
	public abstract void readFrom(ShapeRangeImpl range) throws CellException;

	/** Gives the loaded format to each shape of the range that holds text. */
	public abstract void applyTo(ShapeRangeImpl range);
}
