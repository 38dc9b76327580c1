package app.props;

/**
 * An object whose drawing properties are read and written by property id.
 */
public interface PropertyAccess
{
}
