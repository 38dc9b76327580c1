package app.image;

/**
 * Where a picture's bytes came from.
 */
public interface ImageSource
{
}
