package app.props;

/**
 * A shape's outline as the host draws it.
 */
public interface ShapeAdapter
{
}
