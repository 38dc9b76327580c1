package app.props;

// started by H4
/**
 * The host as the drawing layer sees it.
 */
public interface Adapter
{
}
