package app.props;

// started by H4
/**
 * A picture's image as the host draws it.
 */
public interface ImageAdapter
{
}
