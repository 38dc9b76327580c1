package drawing;

import app.props.ShapeBase;

/**
 * Maps the line and fill codes of the GRObject API to and from the shape properties.
 */
public final class DrawingFormatUtil
{
	private DrawingFormatUtil()
	{
	}

	/**
	 * Pen styles: 0 solid, 1 dash, 2 dot, 3 dash-dot, 4 dash-dot-dot, 5 none (fLine 508); the line
	 * dashing (462) keeps them as the dashings that the stroke provider draws: 0, 6, 2, 8 and 10.
	 */
	private static final int[] DASHING = { 0, 6, 2, 8, 10 };

	public static short getGRObjectPenStyle(ShapeBase shape)
	{
		if (!shape.getBool((short) 508))
			return 5;
		int dash = shape.getInt((short) 462);
		// A dashing found in DASHING maps back to its index, so reading after setDrawingPenStyle
		// returns the same style.
		for (short i = 0; i < DASHING.length; i++)
			if (DASHING[i] == dash)
				return i;
		// An unlisted dashing from 0 to 4 is returned as it is; anything else counts as dash (1).
		return (short) (dash >= 0 && dash <= 4 ? dash : 1);
	}

	/** The line width in twips (property 459 is in EMUs, 635 to a twip). */
	public static int getGRObjectPenWeight(ShapeBase shape)
	{
		// Adding 317, about half of 635, rounds to the nearest twip: 952 EMUs gives 1 and 953
		// gives 2.
		return (shape.getInt((short) 459) + 317) / 635;
	}

	/** 0 no fill, 1 solid, higher a pattern fill (fill type 1) whose number is kept in 393. */
	public static short getGRObjectPattern(ShapeBase shape)
	{
		if (!shape.getBool((short) 443))
			return 0;
		// A pattern fill reports at least 2, so it never reads as no fill (0) or solid (1).
		return (short) (shape.getInt((short) 384) == 1 ? Math.max(2, shape.getInt((short) 393)) : 1);
	}

	public static void setDrawingPenStyle(ShapeBase shape, short style)
	{
		shape.putBool((short) 508, style != 5);
		// Style 5 only hides the line and keeps the dashing. Other styles outside 0 to 4 change
		// only the visibility.
		if (style >= 0 && style <= 4)
			shape.putInt((short) 462, DASHING[style]);
		shape.invalidate();
	}

	public static void setDrawingPenWeight(ShapeBase shape, int weight)
	{
		// Negative weights are clamped to 0.
		shape.putInt((short) 459, Math.max(0, weight) * 635);
		shape.invalidate();
	}

	public static void setDrawingPattern(ShapeBase shape, short pattern)
	{
		shape.putBool((short) 443, pattern != 0);
		// Solid and none both clear the pattern fill type. 393 keeps its old number until a
		// pattern is set again.
		shape.putInt((short) 384, pattern > 1 ? 1 : 0);
		if (pattern > 1)
			shape.putInt((short) 393, pattern);
		shape.invalidate();
	}
}
