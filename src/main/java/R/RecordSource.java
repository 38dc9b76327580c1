package R;

/**
 * Marks the objects that take part in a book's notifications and records: listeners, record
 * buffers, tools and the public book itself.
 */
public interface RecordSource {
}
