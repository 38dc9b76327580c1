package drawing;

import text.collation.ShortEnum;

/**
 * The line of a drawing shape: dash style, weight, color and visibility.
 */
public class ShapeLine
{
	public ShortEnum getDashStyle()
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public double getWeight()
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public int getForeColor()
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void setVisible(boolean visible)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void setWeight(double weight)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void setForeColor(int color)
	{
		throw new UnsupportedOperationException("not joined yet");
	}
}
