package app.props;

/**
 * A picture's image as the host draws it.
 */
public interface ImageAdapter
{
}
