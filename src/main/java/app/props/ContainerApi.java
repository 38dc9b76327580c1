package app.props;

/**
 * The public face of a drawing (ShapeContainer.getAPI).
 */
public interface ContainerApi
{
}
