package R;

/**
 * Marks the classes that know the syntax of cell references and the limits of their coordinates.
 */
public interface RefSyntax {
}
