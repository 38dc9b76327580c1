package app.props;

/**
 * The textures of a book's picture fills.
 */
public class TextureCache
{
	public void addTexture(TextureData texture)
	{
		throw new UnsupportedOperationException("not joined yet");
	}
}
