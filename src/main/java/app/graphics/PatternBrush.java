package app.graphics;

/**
 * The fill patterns of cells as the file formats number them: 0 none, 1 solid, 2 to 18 patterns
 * that mix a foreground and a background colour.
 */
public final class PatternBrush extends Brush
{
	/**
	 * The fill pattern index as the file formats number it.
	 */
	private final int m_nPattern;

	/** A brush of the preset pattern index pattern (0 to 47). */
	public PatternBrush(int pattern)
	{
		super(ePattern);
		m_nPattern = pattern;
	}

	public int getPattern()
	{
		return m_nPattern;
	}

	/** Whether the fill is a pattern of two colours (not none, not solid). */
	public static boolean isPattern(int pattern)
	{
		// 0 (none) and 1 (solid) use at most one colour, so only 2 to 18 count as two-colour
		// patterns.
		return pattern >= 2 && pattern <= 18;
	}
}
