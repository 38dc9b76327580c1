package text.collation;

/**
 * The reading state handed to the shapes that are built while a drawing is read.
 */
public interface Viewport extends ReadContext
{
}
