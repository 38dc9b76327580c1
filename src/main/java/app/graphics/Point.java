package app.graphics;

/**
 * A point in drawing units.
 */
public class Point
{
}
