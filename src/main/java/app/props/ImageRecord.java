package app.props;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * The image data of a picture shape.
 */
public class ImageRecord
{
	public byte[] m_data;
	public boolean m_bLinked;

	/** The size of the picture in EMUs (9525 to a pixel at 96 dpi), 0 when it cannot be read. */
	public int imageWidth;
	public int imageHeight;

	public ImageRecord(byte[] data, boolean linked)
	{
		m_data = data;
		m_bLinked = linked;
		// Null data (a cleared picture) keeps the size 0.
		if (data != null)
		{
			try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data)))
			{
				Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
				if (readers.hasNext())
				{
					ImageReader reader = readers.next();
					reader.setInput(in);
					// Pixels times 9525: an image 100 pixels wide is 952500 EMUs.
					imageWidth = reader.getWidth(0) * 9525;
					imageHeight = reader.getHeight(0) * 9525;
					// Only the first reader is tried, and only image 0 of the data is measured.
					reader.dispose();
				}
			}
			catch (IOException e)
			{
				// a picture ImageIO does not know (a metafile) keeps the size 0
			}
		}
	}
	/**
	 * The picture type that the data's first bytes show, as OfficeArt numbers it: 2 EMF, 3 WMF,
	 * 5 JPEG, 6 PNG, 7 DIB (a BMP file); 0 when unknown.
	 */
	public int getFormat()
	{
		byte[] d = m_data;
		// Fewer than four bytes cannot hold any of the signatures below.
		if (d == null || d.length < 4)
			return 0;
		if ((d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G')
			return 6;
		if ((d[0] & 0xff) == 0xFF && (d[1] & 0xff) == 0xD8)
			return 5;
		if (d[0] == 'B' && d[1] == 'M')
			return 7;
		// EMF has " EMF" at bytes 40 to 43 after a first record of type 1, so at least 44 bytes
		// are needed.
		if (d.length >= 44 && d[0] == 1 && d[1] == 0 && d[2] == 0 && d[3] == 0
			&& d[40] == ' ' && d[41] == 'E' && d[42] == 'M' && d[43] == 'F')
			return 2;
		// A WMF starts either with a placeable key or with a plain header (1 or 2, 0, 9, 0).
		if ((d[0] & 0xff) == 0xD7 && (d[1] & 0xff) == 0xCD && (d[2] & 0xff) == 0xC6 && (d[3] & 0xff) == 0x9A
			|| (d[0] == 1 || d[0] == 2) && d[1] == 0 && d[2] == 9 && d[3] == 0)
			return 3;
		return 0;
	}

	private TextureData m_texture;
	/** How many shapes use the picture. */
	public int m_nRefs;

	public boolean hasTexture()
	{
		return m_texture != null;
	}

	public byte[] getImageArray()
	{
		return m_data;
	}

	/** A 16-byte id of the picture's bytes (their MD5 digest), null without bytes. */
	public byte[] getPrimaryGUID()
	{
		if (m_data == null)
			return null;
		try
		{
			// Equal bytes give equal ids, so shapes with the same picture get the same id. The
			// digest is computed again on each call.
			return MessageDigest.getInstance("MD5").digest(m_data);
		}
		catch (NoSuchAlgorithmException e)
		{
			// Every Java platform must provide MD5, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}

	public void setTexture(TextureData texture)
	{
		m_texture = texture;
	}

	public void addRef()
	{
		m_nRefs++;
	}
}
