package app.props;

/**
 * Something a view makes from one shape's geometry and keeps for the shapes that share it.
 */
public abstract class ShapeElement
{
}
