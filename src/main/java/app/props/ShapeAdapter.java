package app.props;

// started by H4
/**
 * A shape's outline as the host draws it.
 */
public interface ShapeAdapter
{
}
