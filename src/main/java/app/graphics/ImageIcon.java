package app.graphics;

/**
 * An icon image made by the host from an image resource.
 */
public interface ImageIcon
{
}
