package graphics;

/**
 * Lays out the text of cells and text boxes for a book; the host's text layout factory is one.
 */
public interface TextLayout
{
}
