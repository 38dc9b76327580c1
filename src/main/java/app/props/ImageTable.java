package app.props;

import java.util.ArrayList;

/**
 * The pictures of a book's drawings, by index.
 */
public class ImageTable
{
	private final ArrayList<ImageRecord> m_images = new ArrayList<ImageRecord>();

	/** The picture at index (0-based), or null past the end. */
	public ImageRecord getImage(int index)
	{
		// A negative index also gives null.
		return index >= 0 && index < m_images.size() ? m_images.get(index) : null;
	}

	/** Adds a picture; its 1-based place is the blip id that shapes name it by. */
	public int addImage(ImageRecord image)
	{
		m_images.add(image);
		// The first picture gets blip id 1, so getImage takes the blip id minus 1.
		return m_images.size();
	}
}
