package style;

import app.graphics.CellAlign;

import drawing.AlignmentValues;

/**
 * Turns the text alignment codes of a file's text box (TXO: 1 left or top, 2 centre, 3 right or
 * bottom, 4 justify, 7 distributed) into the alignment values of shapes.
 */
public final class AlignmentUtil
{
	private AlignmentUtil()
	{
	}

	public static CellAlign.EHorizontal fixHorzAlignment(short code)
	{
		switch (code)
		{
		case 2:
			return AlignmentValues.eHorizontalCenter;
		case 3:
			return AlignmentValues.eHorizontalRight;
		case 4:
		// Distributed (7) has no value of its own and becomes justify.
		case 7:
			return AlignmentValues.eHorizontalJustify;
		// Code 1 and unknown codes give left.
		default:
			return AlignmentValues.eHorizontalLeft;
		}
	}

	public static CellAlign.EVertical fixVertAlignment(short code)
	{
		switch (code)
		{
		case 2:
			return AlignmentValues.eVerticalCenter;
		case 3:
			return AlignmentValues.eVerticalBottom;
		case 4:
		case 7:
			return AlignmentValues.eVerticalJustify;
		default:
			// Code 1 and unknown codes give top.
			return AlignmentValues.eVerticalTop;
		}
	}
}
