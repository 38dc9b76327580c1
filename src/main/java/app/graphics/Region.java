package app.graphics;

/**
 * An area in drawing units.
 */
public class Region
{
}
