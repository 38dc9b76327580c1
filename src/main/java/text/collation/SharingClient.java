package text.collation;

// started by H5
/**
 * The owner that a shared container is lent to.
 */
public interface SharingClient extends Registrant
{
}
