package text.collation;

/**
 * Base of the small values (geometry and transforms) that copies refer to through a copy context.
 */
public abstract class BaseRegistrant implements Registrant {
}
