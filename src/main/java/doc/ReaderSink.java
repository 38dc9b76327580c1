package doc;

/**
 * A reader or writer of a book's records.
 */
public interface ReaderSink {
}
