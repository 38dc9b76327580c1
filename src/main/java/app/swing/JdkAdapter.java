package app.swing;

import app.graphics.DrawContext;

import text.collation.CollationSpec;

import ui.BaseAdapter;
import ui.PrintJob;
import ui.PrintRequest;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

/**
 * What the Swing adapters need from the JDK: draw contexts on component graphics, the font
 * names, focus and synthetic mouse events. One instance serves every adapter.
 */
public class JdkAdapter
{
	private String[] m_fontNames;

	public static JdkAdapter getJDKAdapter()
	{
		return SwingViewAdapter.getJDKAdapter();
	}

	/**
	 * A context on a copy of g, or of the component's graphics when g is null; a component that
	 * is not shown yet gets an image's graphics, so text can still be measured.
	 */
	public DrawContext getDC(Component component, Graphics g, BaseAdapter adapter, boolean bDblBuff,
		CollationSpec group)
	{
		if (g == null && component != null)
		{
			g = component.getGraphics();
		}
		g = (g == null) ? new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics() : g.create();
		if (component != null)
		{
			g.setFont(component.getFont());
		}
		return new DrawContext(g, adapter);
	}

	public void releaseDC(DrawContext dc)
	{
		dc.dispose();
	}

	public synchronized String[] getAvailableFonts()
	{
		if (m_fontNames == null)
		{
			m_fontNames = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		}
		return m_fontNames.clone();
	}

	public void setFocusable(Component component, boolean bFocusable)
	{
		component.setFocusable(bFocusable);
	}

	public MouseEvent createMouseEvent(Component source, int id, MouseEvent cause, int x, int y)
	{
		return new MouseEvent(source, id, cause.getWhen(), cause.getModifiers(), x, y,
			cause.getClickCount(), false);
	}

	public PrintJob createPrintJob(PrintRequest job, Component host, SwingViewAdapter adapter,
		CollationSpec group, Object graphics)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	/**
	 * Drops the cached font names; they are read again when next asked for.
	 */
	public synchronized void destroy()
	{
		m_fontNames = null;
	}
}
