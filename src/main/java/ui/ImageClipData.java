package ui;

/**
 * An image on the clipboard.
 */
public interface ImageClipData
{
	/**
	 * The image is handed over as one byte array.
	 */
	public byte[] getImageBytes();
}
