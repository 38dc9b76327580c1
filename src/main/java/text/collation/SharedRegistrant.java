package text.collation;

/**
 * A registrant that several owners can share: the copy of a shared object is made once for a
 * copy context and then reused by every owner.
 */
public interface SharedRegistrant extends Registrant
{
}
