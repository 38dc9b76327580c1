package app.props;

/**
 * The public face of the drawing model (DrawingModelImpl.API).
 */
public interface DrawingModelApi
{
}
