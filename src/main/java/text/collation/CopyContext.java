package text.collation;

/**
 * The context of one copy: it maps each source object to its copy, so that references inside the
 * copied objects can be pointed at the copies.
 */
public class CopyContext {
}
