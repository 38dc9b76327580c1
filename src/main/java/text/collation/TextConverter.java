package text.collation;

/**
 * Converts text between Unicode and the bytes of a code page.
 */
public abstract class TextConverter
{
	// Writes the chars from..to of src into dst and returns the number of bytes written.
	public abstract int fromUnicode(byte[] dst, TextBuffer src, int from, int to);
}
