package text;

/**
 * The form references are written in: the invariant one or the user's locale.
 */
public interface RefFormat
{
}
