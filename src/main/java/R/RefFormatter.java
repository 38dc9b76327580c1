package R;

/**
 * Marks the classes that write cell references as text.
 */
public interface RefFormatter {
}
