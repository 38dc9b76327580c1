package app.graphics;

/**
 * A surface that shows palette colors and so must hear when the palette changes.
 */
public interface ViewSurface
{
	/**
	 * Called with the change event when the palette changes.
	 */
	void modified(ChangeEvent event);
}
