package text.collation;

/**
 * The reader that builds a document from a file; drawings and shapes are handed to it while they
 * are read.
 */
public interface ReadContext
{
}
