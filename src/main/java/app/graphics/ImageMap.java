package app.graphics;

/**
 * The image map of an exported image: the offset of the drawing in the image, which the areas
 * that a drawer adds are moved by.
 */
public class ImageMap
{
	private int m_nOffsetX, m_nOffsetY;

	/** Starts a new map for a drawing placed at the offset. */
	public void init(int xOffset, int yOffset)
	{
		m_nOffsetX = xOffset;
		m_nOffsetY = yOffset;
	}
}
