package ui;

// started by H5
/**
 * An image on the clipboard.
 */
public interface ImageClipData
{
	public byte[] getImageBytes();
}
