package text.collation;

// started by H2
/**
 * The reader that lays a book's window state out as a file stores it.
 */
public interface Layout
{
}
