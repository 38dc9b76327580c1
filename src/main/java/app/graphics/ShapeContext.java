package app.graphics;

/**
 * What a shape adapter is made for besides the shape itself (scale, fill context).
 */
public interface ShapeContext
{
}
