package app.swing;

import java.awt.Image;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A codec that writes an image in its own format; an application names its class as the format.
 */
public interface ImageCodec
{
	/** Writes the image to the stream; false when it could not. */
	boolean compress(OutputStream stream, Image image) throws IOException;
}
