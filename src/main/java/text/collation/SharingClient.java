package text.collation;

/**
 * The owner that a shared container is lent to.
 */
public interface SharingClient extends Registrant
{
}
