package app.graphics;

import ui.ViewAdapter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import text.collation.TextBuffer;

/**
 * Drawing on a host's Graphics with palette colors: a pen for lines, a fill for areas and a text
 * color, each given by palette index and looked up through the adapter.
 */
public class DrawContext
{
	/**
	 * drawText flags: center or right-align the text in its bounds (left when neither); put it at
	 * the top or the bottom (centred when neither); break it into lines at the width. Bits 32 on
	 * hold the rotation in degrees counterclockwise (-90 to 90, 91 letters stacked downwards).
	 */
	public static final long DT_CENTER = 1, DT_RIGHT = 2, DT_TOP = 4, DT_BOTTOM = 8, DT_WORDBREAK = 16;

	protected Graphics2D m_g;
	protected ViewAdapter m_adapter;
	private Color m_pen = Color.black;
	private Color m_fill = Color.white;
	private Color m_text = Color.black;

	public DrawContext(Graphics g, ViewAdapter adapter)
	{
		// g must be a Graphics2D; any other Graphics throws ClassCastException here.
		m_g = (Graphics2D)g;
		m_adapter = adapter;
	}

	/** Zoom percent of what is drawn (100 unscaled). */
	public int m_nScale = 100;

	public void setScale(int scale)
	{
		m_nScale = scale;
	}

	public ViewAdapter getAdapter()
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

	/** The text color as 0xRRGGBB. */
	public void setTextRGB(int rgb)
	{
		m_text = new Color(rgb & 0xFFFFFF);
	}

	public void setFont(Font font)
	{
		m_g.setFont(font);
	}

	/** Sets the cell font as shown at zoom percent on a screen of dpi dots per inch. */
	public void setFont(CellFont font, int zoom, int dpi)
	{
		// Folds the device resolution into the zoom in integer arithmetic: zoom 100 at 144 dpi
		// gives 150.
		setFont(font.toAwtFont(zoom * dpi / 96));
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
		// Graphics.drawRect covers width + 1 by height + 1 pixels, so 1 is taken off each to stay
		// inside the bounds.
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
	 * Draws text in the text color, clipped to the bounds, placed and turned by the DT_ flags:
	 * its lines (with DT_WORDBREAK broken at line breaks and between words at the width) are
	 * aligned with each other and, as a block turned by the rotation, in the bounds.
	 */
	public void drawText(String text, BoundsTarget bounds, long flags)
	{
		FontMetrics fm = m_g.getFontMetrics();
		// The rotation is the signed short in bits 32-47, so -90 shifted up by 32 comes back as
		// -90.
		int angle = (short)(flags >> 32), w = 0;
		List<String> lines = new ArrayList<String>();
		// A limit of -1 keeps trailing empty strings, so a final line break still gives an empty
		// last line.
		for (String para : (flags & DT_WORDBREAK) != 0 ? text.split("\n", -1) : new String[] { text })
		{
			if (angle > 90)
				lines.addAll(Arrays.asList(para.split("")));
			else if ((flags & DT_WORDBREAK) == 0)
				lines.add(para);
			else
				for (String rest = para; ; )
				{
					int end = rest.length();
					// Cuts back to the last space before end, or by one char when there is none. A
					// line keeps at least one char, so a word wider than the bounds is cut and the
					// loop always moves on.
					while (end > 1 && fm.stringWidth(rest.substring(0, end)) > bounds.width)
						end = rest.lastIndexOf(' ', end - 1) > 0 ? rest.lastIndexOf(' ', end - 1) : end - 1;
					lines.add(rest.substring(0, end));
					// trim drops the space the line was broken at. An empty paragraph still adds
					// one empty line.
					rest = rest.substring(end).trim();
					if (rest.isEmpty())
						break;
				}
		}
		for (String line : lines)
			w = Math.max(w, fm.stringWidth(line));
		int h = fm.getHeight() * lines.size();
		// The absolute values give the same box for a turn either way; stacked text counts as 0
		// degrees. For example, a 100 by 20 block turned 90 needs a 20 by 100 box.
		double rad = Math.toRadians(angle > 90 ? 0 : angle), cos = Math.abs(Math.cos(rad)), sin = Math.abs(Math.sin(rad));
		// the box of the turned block
		int bw = (int)Math.round(w * cos + h * sin), bh = (int)Math.round(w * sin + h * cos);
		// Left unless DT_RIGHT or DT_CENTER is set. A block wider than the bounds gives a negative
		// centred offset, and the clip cuts it on both sides.
		int x = bounds.x + ((flags & DT_RIGHT) != 0 ? bounds.width - bw : (flags & DT_CENTER) != 0 ? (bounds.width - bw) / 2 : 0);
		// Centred unless DT_TOP or DT_BOTTOM is set; DT_TOP wins when both are set.
		int y = bounds.y + ((flags & DT_TOP) != 0 ? 0 : (flags & DT_BOTTOM) != 0 ? bounds.height - bh : (bounds.height - bh) / 2);
		// Drawn on a copy so that the clip and transforms do not stay on m_g; the copy is disposed
		// at the end.
		Graphics2D g = (Graphics2D)m_g.create();
		g.clipRect(bounds.x, bounds.y, bounds.width, bounds.height);
		g.translate(x, y);
		if (rad != 0)
		{
			// Turns about the centres: moves to the box's centre, turns, then brings the block's
			// centre onto it.
			g.translate(bw / 2.0, bh / 2.0);
			// Negative because y grows downwards, so a positive angle turns counterclockwise on
			// screen.
			g.rotate(-rad);
			g.translate(-w / 2.0, -h / 2.0);
		}
		g.setColor(m_text);
		for (int i = 0; i < lines.size(); i++)
		{
			int lw = fm.stringWidth(lines.get(i));
			// Each line is aligned within the widest line, w, by the same flags as the block.
			g.drawString(lines.get(i), (flags & DT_RIGHT) != 0 ? w - lw : (flags & DT_CENTER) != 0 ? (w - lw) / 2 : 0,
				i * fm.getHeight() + fm.getAscent());
		}
		g.dispose();
	}

	/** drawText flag: only measure, setting the right and bottom of the bounds to the text's extent. */
	public static final long DT_CALC_ONLY = 32768;

	/**
	 * Draws one line of text in the text color with the font of style, aligned in the bounds by
	 * the style's alignments (horizontal 1 left, 2 center, 3 right; vertical 0 top, 1 center,
	 * 2 bottom) and turned by its orientation type (2 a quarter left, 3 a quarter right), clipped
	 * to the bounds. With DT_CALC_ONLY nothing is drawn.
	 */
	public void drawText(TextBuffer text, Margins bounds, TextStyle style, long flags)
	{
		Font font = new Font(style.m_name, (style.m_bBold ? Font.BOLD : 0) | (style.m_bItalic ? Font.ITALIC : 0),
			Math.max(1, Math.round(style.m_nHeight * (float)m_resY * m_nScale / (1440f * 100f))));
		FontMetrics fm = m_g.getFontMetrics(font);
		String s = text.toString();
		int w = fm.stringWidth(s), h = fm.getHeight(), type = style.getOrientationType();
		// Measures the single unturned line, whatever the orientation.
		if ((flags & DT_CALC_ONLY) != 0)
		{
			bounds.right = bounds.left + w;
			bounds.bottom = bounds.top + h;
			return;
		}
		boolean turned = type == 2 || type == 3;
		// the box the text is aligned in, in the turned text's own directions
		int bw = turned ? bounds.getHeight() : bounds.getWidth(), bh = turned ? bounds.getWidth() : bounds.getHeight();
		int ha = style.getHorizontalAlignment(), va = style.getVerticalAlignment();
		// Horizontal codes other than 2 and 3, 1 included, align left.
		int x = ha == 2 ? (bw - w) / 2 : ha == 3 ? bw - w : 0;
		// The baseline lies the ascent below the top; vertical codes other than 1 and 2 put the
		// text at the top.
		int y = (va == 1 ? (bh - h) / 2 : va == 2 ? bh - h : 0) + fm.getAscent();
		Graphics2D g = (Graphics2D)m_g.create();
		g.clipRect(bounds.left, bounds.top, bounds.getWidth(), bounds.getHeight());
		if (type == 3)
		{
			// The origin is the top right corner: x runs down the bounds and y runs left, so bh
			// lies along the width.
			g.translate(bounds.right, bounds.top);
			g.rotate(Math.PI / 2);
		}
		else if (type == 2)
		{
			// The origin is the bottom left corner: x runs up the bounds and y runs right.
			g.translate(bounds.left, bounds.bottom);
			g.rotate(-Math.PI / 2);
		}
		else
			g.translate(bounds.left, bounds.top);
		g.setFont(font);
		g.setColor(m_text);
		g.drawString(s, x, y);
		g.dispose();
	}

	/** Twips (1/1440 inch) of a height in device pixels at the zoom of the drawing. */
	public int device2TwipsY(int pixels)
	{
		// The inverse of the font scaling: 13 pixels at 96 dpi and 100 is 195 twips.
		return (int)Math.round(pixels * 1440.0 * 100 / (m_resY * m_nScale));
	}

	/** The zoom in percent that the drawing is made at. */
	public int getScale()
	{
		return m_nScale;
	}

	public boolean isPrinting()
	{
		return false;
	}

	/**
	 * 96 until setPixelRes is called; the font and twips conversions use these values.
	 */
	private double m_resX = 96, m_resY = 96;

	/** Sets the pixels an inch that the drawing is made for (72 on a printer's graphics). */
	public void setPixelRes(double resX, double resY)
	{
		m_resX = resX;
		m_resY = resY;
	}

	/** A resolution rounded to whole pixels an inch. */
	public static int round(double res)
	{
		return (int)Math.round(res);
	}

	private ImageMap m_imageMap;

	/** The image map that what is drawn adds its areas to; null when none is made. */
	public void setImageMap(ImageMap map)
	{
		m_imageMap = map;
	}

	/** Goes back to the parent of the current image map: image export is another area. */
	public void collapseImageMap()
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public ImageMap getImageMap()
	{
		return m_imageMap;
	}

	private boolean m_bScaleBrushes;

	/** Whether fill patterns are scaled with the resolution, as on an exported image. */
	public void setScaleBrushes(boolean b)
	{
		m_bScaleBrushes = b;
	}

	/** 1 turns antialiasing of shapes and text on, 0 off. */
	public void setAntialiasing(short mode)
	{
		setAntialiasing(mode != 0);
		m_g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
			mode != 0 ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
	}

	public double getResolutionX()
	{
		return m_resX;
	}

	public double getResolutionY()
	{
		return m_resY;
	}

	// ---- patterns and pens by palette index, in half-points (1/144 inch), as borders draw them

	private Paint m_pattern = Color.black;

	/** Screen pixels an inch. */
	public int getLogPixelsX()
	{
		return (int)Math.round(m_resX);
	}

	/** Device pixels an inch of the output itself (a printer's own resolution when printing). */
	public int getActualPixelsX()
	{
		return getLogPixelsX();
	}

	public int getActualPixelsY()
	{
		return (int)Math.round(m_resY);
	}

	/** Device pixels across of a length in twips (1/1440 inch) at the zoom of the drawing. */
	public float twips2DeviceX(int twips)
	{
		// Uses the rounded resolution: 1440 twips at 96 dpi and 100 is 96 pixels.
		return twips * getLogPixelsX() * m_nScale / (1440f * 100f);
	}

	/** Pixels of one half-point across, at least 1. */
	public int getPixelsPerHalfPointX()
	{
		// 96 dpi gives 0.67, which rounds to 1; 300 dpi gives 2.
		return Math.max(1, Math.round(getLogPixelsX() / 144f));
	}

	public int getPixelsPerHalfPointY()
	{
		// The same as across; the vertical resolution is not consulted.
		return getPixelsPerHalfPointX();
	}

	/**
	 * The paint of patCopy: pattern 1 is solid, 2 every other pixel, 5 and 6 dashes (along y and
	 * x), 30 and 31 dots, 34 and 35 dash-dots; in the colour of palette index color on background.
	 */
	public void setFill(byte pattern, int color, int background)
	{
		Color c = m_adapter.getColor(color);
		int[] bits;
		switch (pattern)
		{
		// Each array is the pixels of one tile: 1 in the colour, 0 in the background. Pattern 2 is
		// a 2 by 2 checker.
		case 2: bits = new int[] { 1, 0, 0, 1 }; break;
		case 5: case 6: bits = new int[] { 1, 1, 1, 0 }; break;
		case 30: case 31: bits = new int[] { 1, 0 }; break;
		case 34: case 35: bits = new int[] { 1, 1, 1, 0, 1, 0 }; break;
		// Pattern 1 and any code not listed give the plain colour, and background is ignored.
		default: m_pattern = c; return;
		}
		int n = bits.length;
		// 5, 31 and 34 lay the tile down a 1-pixel column, the others along a 1-pixel row.
		boolean vertical = pattern == 5 || pattern == 31 || pattern == 34;
		BufferedImage img = new BufferedImage(pattern == 2 ? 2 : vertical ? 1 : n,
				pattern == 2 ? 2 : vertical ? n : 1, BufferedImage.TYPE_INT_ARGB);
		for (int i = 0; i < (pattern == 2 ? 4 : n); i++)
			img.setRGB(pattern == 2 ? i % 2 : vertical ? 0 : i, pattern == 2 ? i / 2 : vertical ? i : 0,
					bits[i] != 0 ? c.getRGB() : m_adapter.getColor(background).getRGB());
		// The tile only grows: at 192 dpi a 4-pixel tile covers 8, while below 96 dpi it keeps its
		// size.
		double f = m_bScaleBrushes ? Math.max(1, m_resX / 96) : 1;
		m_pattern = new TexturePaint(img, new Rectangle2D.Double(0, 0, img.getWidth() * f, img.getHeight() * f));
	}

	/** Fills the rectangle with the pattern of setFill. */
	public void patCopy(int x, int y, int width, int height)
	{
		m_g.setPaint(m_pattern);
		m_g.fillRect(x, y, width, height);
	}

	public void fillWithColor(int x, int y, int width, int height, int color)
	{
		m_g.setColor(m_adapter.getColor(color));
		m_g.fillRect(x, y, width, height);
	}

	/** The pen of line: a dash pattern (1 solid, 2 dots, 4 dashes, 5 dash-dot, 7 slanted, 9 dash-dot-dot), a width in 1/10 points and palette index color. */
	public void setPen(int pattern, int width, int color)
	{
		m_pen = m_adapter.getColor(color);
		// Tenths of a point to pixels: width 10 at 96 dpi is 1.33 pixels, and the pen is never
		// thinner than 1.
		float w = Math.max(1f, width / 10f * getLogPixelsX() / 72f);
		// Dash lengths are in pixels and do not follow the width. 7 is drawn like 5, and other
		// codes draw solid.
		float[] dash = pattern == 2 ? new float[] { 1, 1 } : pattern == 4 ? new float[] { 3, 1 }
				: pattern == 5 || pattern == 7 ? new float[] { 3, 1, 1, 1 } : pattern == 9 ? new float[] { 3, 1, 1, 1, 1, 1 } : null;
		// The stroke stays set on m_g for all later drawing until this setPen is called again.
		m_g.setStroke(new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash, 0f));
	}

	public void dispose()
	{
		m_g.dispose();
	}
}
