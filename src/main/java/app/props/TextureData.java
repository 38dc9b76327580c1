package app.props;

/**
 * The texture of a picture fill: the picture's bytes, its link and its id, with an alpha.
 */
public class TextureData
{
	public TextureData(String url, byte[] data, byte[] guid, int alpha)
	{
		throw new UnsupportedOperationException("not joined yet");
	}
}
