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
}
