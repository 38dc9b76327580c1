package drawing;

/**
 * A drawing shape as the line format reads and writes it.
 */
public class Shape
{
	public ShapeLine line()
	{
		throw new UnsupportedOperationException("not joined yet");
	}
}
