package ui;

/**
 * The clipboard as the views reach it: contents are put and taken by flavor.
 */
public interface ClipboardAdapter
{
	/**
	 * The contents go in as one object and are read back by flavor.
	 */
	void setContents(Object contents);

	Object getContents(ClipFlavor flavor);

	boolean isDataFlavorSupported(ClipFlavor flavor);
}
