/*
 * Declares the Swing implementation of ImageAdapter, built from a ByteBuffer of image bytes and
 * its ImageSource.
 */
package app.swing;

import app.image.ImageSource;
import app.props.ImageAdapter;

import java.nio.ByteBuffer;

/**
 * A picture's image decoded for Swing.
 */
public class ImageAdapterImpl implements ImageAdapter
{
	public ImageAdapterImpl(ByteBuffer src, ImageSource source)
	{
		throw new UnsupportedOperationException("not joined yet");
	}
}
