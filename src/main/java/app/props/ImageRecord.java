package app.props;

/**
 * The image data of a picture shape.
 */
public class ImageRecord
{
	public byte[] m_data;
	public boolean m_bLinked;

	public ImageRecord(byte[] data, boolean linked)
	{
		m_data = data;
		m_bLinked = linked;
	}
	public boolean hasTexture()
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public byte[] getImageArray()
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public byte[] getPrimaryGUID()
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void setTexture(TextureData texture)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void addRef()
	{
		throw new UnsupportedOperationException("not joined yet");
	}
}
