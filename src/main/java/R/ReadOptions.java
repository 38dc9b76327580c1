package R;

/**
 * Options of a read, handed by the public book to the file reader.
 */
public class ReadOptions {
}
