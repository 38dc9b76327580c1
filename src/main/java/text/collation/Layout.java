package text.collation;

/**
 * The reader that lays a book's window state out as a file stores it.
 */
public interface Layout
{
}
