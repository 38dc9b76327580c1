/*
 * Shared alignment constants; ShapeFormat uses the left and top ones as its defaults and when a
 * shape's text has no alignment.
 */
package drawing;

import app.graphics.CellAlign;

/**
 * The alignment values of text in shapes and cells.
 */
public interface AlignmentValues
{
	/**
	 * The horizontal codes run 1, 2, 3, 5; no constant here takes 4.
	 */
	public static final CellAlign.EHorizontal
	eHorizontalLeft = new CellAlign.EHorizontal((short) 1),
	eHorizontalCenter = new CellAlign.EHorizontal((short) 2),
	eHorizontalRight = new CellAlign.EHorizontal((short) 3),
	eHorizontalJustify = new CellAlign.EHorizontal((short) 5);

	public static final CellAlign.EVertical
	eVerticalTop = new CellAlign.EVertical((short) 0),
	eVerticalCenter = new CellAlign.EVertical((short) 1),
	eVerticalBottom = new CellAlign.EVertical((short) 2),
	eVerticalJustify = new CellAlign.EVertical((short) 3);
}
