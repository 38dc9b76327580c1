package imaging;

/**
 * Encodes pixel data as PNG with the JDK's image writer.
 */
public class PngEncoder
{
	public byte[] encode(PixelData data)
	{
		// Throws UncheckedIOException when no PNG writer takes the image.
		return data.write("png");
	}
}
