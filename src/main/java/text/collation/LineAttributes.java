package text.collation;

import app.graphics.PenFormat;

/**
 * The attributes of a line: style (1 solid, 2 to 9 dashed, 255 none), palette color, weight and
 * whether it is automatic.
 */
public interface LineAttributes extends PenFormat
{
	int getStyle();

	/**
	 * A color from the palette, read as an index rather than as RGB.
	 */
	int getColor();

	int getWeight();

	boolean isAuto();
}
