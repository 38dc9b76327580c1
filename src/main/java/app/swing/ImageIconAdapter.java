package app.swing;

import app.graphics.ImageIcon;

/**
 * A Swing icon as the host-neutral icon.
 */
public class ImageIconAdapter implements ImageIcon
{
	/**
	 * Holds the Swing icon it was made with.
	 */
	private final javax.swing.ImageIcon m_icon;

	public ImageIconAdapter(javax.swing.ImageIcon icon)
	{
		m_icon = icon;
	}
}
