package app.props;

/**
 * The pictures of a book's drawings, by index.
 */
public class ImageTable
{
	public ImageRecord getImage(int index)
	{
		throw new UnsupportedOperationException("not joined yet");
	}
}
