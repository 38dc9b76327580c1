package text.collation;

/**
 * An object that takes part in copying: a copy context maps each source registrant to its copy.
 */
public interface Registrant {
}
