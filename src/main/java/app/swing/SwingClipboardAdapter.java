package app.swing;

import ui.ClipFlavor;
import ui.ClipboardAdapter;

/**
 * The system clipboard for the Swing host.
 */
public class SwingClipboardAdapter implements ClipboardAdapter
{
	public void setContents(Object contents)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public Object getContents(ClipFlavor flavor)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public boolean isDataFlavorSupported(ClipFlavor flavor)
	{
		throw new UnsupportedOperationException("not joined yet");
	}
}
