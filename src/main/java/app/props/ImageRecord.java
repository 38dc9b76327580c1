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
	/**
	 * The picture type that the data's first bytes show, as OfficeArt numbers it: 2 EMF, 3 WMF,
	 * 5 JPEG, 6 PNG, 7 DIB (a BMP file); 0 when unknown.
	 */
	public int getFormat()
	{
		byte[] d = m_data;
		if (d == null || d.length < 4)
			return 0;
		if ((d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G')
			return 6;
		if ((d[0] & 0xff) == 0xFF && (d[1] & 0xff) == 0xD8)
			return 5;
		if (d[0] == 'B' && d[1] == 'M')
			return 7;
		if (d.length >= 44 && d[0] == 1 && d[1] == 0 && d[2] == 0 && d[3] == 0
			&& d[40] == ' ' && d[41] == 'E' && d[42] == 'M' && d[43] == 'F')
			return 2;
		if ((d[0] & 0xff) == 0xD7 && (d[1] & 0xff) == 0xCD && (d[2] & 0xff) == 0xC6 && (d[3] & 0xff) == 0x9A
			|| (d[0] == 1 || d[0] == 2) && d[1] == 0 && d[2] == 9 && d[3] == 0)
			return 3;
		return 0;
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
