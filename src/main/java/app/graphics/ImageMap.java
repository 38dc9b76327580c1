package app.graphics;

/**
 * The image map of an exported image: the offset of the drawing in the image, which the areas
 * that a drawer adds are moved by.
 */
public class ImageMap
{
	/**
	 * Set only by init.
	 */
	private int m_nOffsetX, m_nOffsetY;

	/** A map for one element of the drawing, under this one: image export is another area. */
	public ImageMap addChild(int element)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	/** The element's area in the map: image export is another area. */
	public void setCoordinates(BoundsTarget bounds)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	/** Starts a new map for a drawing placed at the offset. */
	public void init(int xOffset, int yOffset)
	{
		// Replaces the earlier offsets; nothing else is reset.
		m_nOffsetX = xOffset;
		m_nOffsetY = yOffset;
	}
}
