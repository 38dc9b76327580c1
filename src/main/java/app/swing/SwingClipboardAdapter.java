package app.swing;

import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;

import ui.ClipFlavor;
import ui.ClipboardAdapter;
import ui.TextClipData;

/**
 * The system clipboard for the Swing host. Contents put here are kept, and their text (when they
 * have one) goes to the system clipboard; when the system clipboard has other text since, that
 * text is the contents.
 */
public class SwingClipboardAdapter implements ClipboardAdapter
{
	private Object m_contents;
	private String m_text;

	/**
	 * The system clipboard, or null when the host is headless or the toolkit refuses it. Callers
	 * then keep the contents here only.
	 */
	private static Clipboard system()
	{
		try
		{
			return GraphicsEnvironment.isHeadless() ? null : Toolkit.getDefaultToolkit().getSystemClipboard();
		}
		catch (RuntimeException e)
		{
			return null;
		}
	}

	private static String systemText()
	{
		Clipboard cb = system();
		try
		{
			// Any of these gives null, the same as no system text: no text flavor, a read failure,
			// or a flavor gone between the check and the read.
			return cb != null && cb.isDataFlavorAvailable(DataFlavor.stringFlavor) ? (String)cb.getData(DataFlavor.stringFlavor) : null;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public synchronized void setContents(Object contents)
	{
		m_contents = contents;
		// other contents keep the system text there as seen, so that only a newer text replaces them
		m_text = contents instanceof TextClipData ? ((TextClipData)contents).getText() : systemText();
		Clipboard cb = system();
		if (cb != null && m_text != null)
		{
			try
			{
				cb.setContents(new StringSelection(m_text), null);
			}
			catch (IllegalStateException e)
			{
				// the system clipboard is busy: the contents stay here
			}
		}
	}

	public synchronized Object getContents(ClipFlavor flavor)
	{
		String text = systemText();
		// Only text that differs from the last text seen replaces the contents. Non-text contents
		// therefore survive the system text that setContents recorded.
		if (text != null && !text.equals(m_text))
		{
			m_contents = new TextClipData()
			{
				public String getText()
				{
					return text;
				}
			};
			m_text = text;
		}
		// text for the string flavor, an image for the image flavor, anything else (shapes) for the others
		boolean isText = m_contents instanceof TextClipData, image = m_contents instanceof Image;
		if (flavor == ClipFlavor.eStringFlavor)
			return isText ? m_contents : null;
		if (flavor == ClipFlavor.eImageFlavor)
			return image ? m_contents : null;
		return isText || image ? null : m_contents;
	}

	public boolean isDataFlavorSupported(ClipFlavor flavor)
	{
		// This may replace the contents with newer system text, just as getContents does.
		Object o = getContents(flavor);
		return o != null;
	}
}
