package app.graphics;

/**
 * A pen that lines are drawn with: a cell-sheet LineFormat or a shape's ShapeLineFormat.
 */
public interface PenFormat
{
}
