package ui;

/**
 * A kind of clipboard content.
 */
public class ClipFlavor
{
	/**
	 * Flavors are told apart by identity; each constant is its own instance.
	 */
	public static final ClipFlavor eStringFlavor = new ClipFlavor();
	public static final ClipFlavor eImageFlavor = new ClipFlavor();
}
