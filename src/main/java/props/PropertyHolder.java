package props;

/**
 * An object whose properties are set through the public API.
 */
public interface PropertyHolder
{
}
