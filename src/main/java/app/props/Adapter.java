package app.props;

/**
 * The host as the drawing layer sees it.
 */
public interface Adapter
{
}
