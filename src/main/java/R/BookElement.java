package R;

/**
 * Marks the parts that belong to one book, such as its file options and its edit listeners.
 */
public interface BookElement {
}
