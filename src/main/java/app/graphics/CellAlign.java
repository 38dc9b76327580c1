/*
 * Reads and sets the horizontal and vertical alignment of a cell's or shape's text, each given as
 * a short-valued enum wrapper.
 */
package app.graphics;

import text.collation.ShortEnum;

/**
 * The alignment of text in a cell or a shape.
 */
public interface CellAlign
{
	/**
	 * Wraps a raw short; no range is checked here.
	 */
	public static final class EHorizontal extends ShortEnum
	{
		public EHorizontal(short value)
		{
			super(value);
		}
	}

	public static final class EVertical extends ShortEnum
	{
		public EVertical(short value)
		{
			super(value);
		}
	}

	public EHorizontal getHorizontalAlignment();

	public void setHorizontalAlignment(EHorizontal eAlign);

	public EVertical getVerticalAlignment();

	public void setVerticalAlignment(EVertical eAlign);
}
