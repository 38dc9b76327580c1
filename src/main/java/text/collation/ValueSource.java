package text.collation;

/**
 * The source of the values that a SourceRegistration registers.
 */
public interface ValueSource {
}
