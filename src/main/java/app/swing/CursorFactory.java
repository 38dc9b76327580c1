package app.swing;

/**
 * Makes the cursors and icons of a resource table; it is the image loader under the name the
 * adapter uses.
 */
public class CursorFactory extends ImageLoader
{
}
