package app.props;

/**
 * What gives the view's objects their properties; the view factory is one.
 */
public interface PropertyProvider
{
}
