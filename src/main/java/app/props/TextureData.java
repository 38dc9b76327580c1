package app.props;

/**
 * The texture of a picture fill: the picture's bytes, its link and its id, with an alpha.
 */
public class TextureData
{
	public final String m_url;
	public final byte[] m_data;
	public final byte[] m_guid;
	public final int m_alpha;

	public TextureData(String url, byte[] data, byte[] guid, int alpha)
	{
		m_url = url;
		// The arrays are kept as given, not copied, so the caller's changes show here.
		m_data = data;
		m_guid = guid;
		m_alpha = alpha;
	}
}
