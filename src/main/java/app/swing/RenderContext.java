package app.swing;

import app.graphics.DrawContext;

import text.collation.CollationSpec;

import ui.ViewAdapter;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * The draw context of a print job: it is set again on each page's graphics (or on an image's
 * while pages are counted), at the resolution of the page.
 */
public class RenderContext extends DrawContext
{
	private boolean m_bPrinting;

	public RenderContext()
	{
		// No graphics and no adapter until init sets them.
		super(null, null);
	}

	/** Draws on g with the adapter's colors, in the component's font when there is one. */
	public void init(Component component, Graphics g, ViewAdapter host, boolean bEstimate, CollationSpec group)
	{
		// g must be a Graphics2D, else the cast throws.
		m_g = (Graphics2D)g;
		m_adapter = host;
		// A component without a font leaves g's font as it is.
		if (component != null && component.getFont() != null)
			g.setFont(component.getFont());
	}

	public void setPrinting(boolean b)
	{
		m_bPrinting = b;
	}

	@Override
	public boolean isPrinting()
	{
		return m_bPrinting;
	}
}
