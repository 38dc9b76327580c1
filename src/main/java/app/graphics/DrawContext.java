package app.graphics;

import ui.SheetHost2;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;

/**
 * Drawing on a host's Graphics with palette colors: a pen for lines, a fill for areas and a text
 * color, each given by palette index and looked up through the adapter.
 */
public class DrawContext
{
	/** drawText flags: center or right-align the text in its bounds (left when neither). */
	public static final long DT_CENTER = 1, DT_RIGHT = 2;

	protected final Graphics2D m_g;
	protected final SheetHost2 m_adapter;
	private Color m_pen = Color.black;
	private Color m_fill = Color.white;
	private Color m_text = Color.black;

	public DrawContext(Graphics g, SheetHost2 adapter)
	{
		m_g = (Graphics2D)g;
		m_adapter = adapter;
	}

	public SheetHost2 getAdapter()
	{
		return m_adapter;
	}

	public Graphics2D getGraphics()
	{
		return m_g;
	}

	public void setPen(int color)
	{
		m_pen = m_adapter.getColor(color);
	}

	public void setFill(int color)
	{
		m_fill = m_adapter.getColor(color);
	}

	public void setTextColor(int color)
	{
		m_text = m_adapter.getColor(color);
	}

	public void setFont(Font font)
	{
		m_g.setFont(font);
	}

	public boolean getAntialiasing()
	{
		return m_g.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING) == RenderingHints.VALUE_TEXT_ANTIALIAS_ON;
	}

	public void setAntialiasing(boolean bOn)
	{
		m_g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
			bOn ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
	}

	public void fillRect(int x, int y, int width, int height)
	{
		m_g.setColor(m_fill);
		m_g.fillRect(x, y, width, height);
	}

	/**
	 * Outlines the rectangle with the pen, inside its bounds.
	 */
	public void drawRect(int x, int y, int width, int height)
	{
		m_g.setColor(m_pen);
		m_g.drawRect(x, y, width - 1, height - 1);
	}

	public void line(int x1, int y1, int x2, int y2)
	{
		m_g.setColor(m_pen);
		m_g.drawLine(x1, y1, x2, y2);
	}

	public int getTextHeight()
	{
		return m_g.getFontMetrics().getHeight();
	}

	public int getTextWidth(String text)
	{
		return m_g.getFontMetrics().stringWidth(text);
	}

	/**
	 * Draws one line of text in the text color, clipped to the bounds, centred vertically and
	 * aligned by the DT_ flags.
	 */
	public void drawText(String text, BoundsTarget bounds, long flags)
	{
		FontMetrics fm = m_g.getFontMetrics();
		int x = bounds.x;
		int width = fm.stringWidth(text);
		if ((flags & DT_RIGHT) != 0)
		{
			x += bounds.width - width;
		}
		else if ((flags & DT_CENTER) != 0)
		{
			x += (bounds.width - width) / 2;
		}
		int y = bounds.y + (bounds.height - fm.getHeight()) / 2 + fm.getAscent();
		Shape clip = m_g.getClip();
		m_g.clipRect(bounds.x, bounds.y, bounds.width, bounds.height);
		m_g.setColor(m_text);
		m_g.drawString(text, x, y);
		m_g.setClip(clip);
	}

	/** The zoom in percent that the drawing is made at. */
	public int getScale()
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public boolean isPrinting()
	{
		return false;
	}

	public void dispose()
	{
		m_g.dispose();
	}
}
