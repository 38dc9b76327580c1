package imaging;

/**
 * Encodes pixel data (at most 256 colors) as GIF with the JDK's image writer.
 */
public class GifEncoder
{
	public byte[] encode(PixelData data)
	{
		// Throws UncheckedIOException when no GIF writer takes the image.
		return data.write("gif");
	}
}
