package R;

import app.graphics.CellAlign;
import app.graphics.ColorPalette;
import app.graphics.DrawContext;
import app.props.ButtonControl;
import app.props.Picture;
import app.props.MsoColors;
import app.props.ShapeBase;
import app.props.ShapeContainer;
import app.props.ShapeSelection;
import app.props.ShapeLineFormat;
import app.graphics.Margins;
import app.graphics.RichText;
import app.graphics.RichTextRuns;
import app.props.GroupShape;
import app.swing.HitShape;
import app.swing.RenderContext;
import app.swing.StrokeProvider;
import app.swing.SwingViewAdapter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

import drawing.AlignmentValues;

/**
 * Draws the shapes of a sheet's drawing over the grid, back to front, and finds the shape at a
 * point. Cell anchors are turned into pixels through the rows and columns that the sheet painter
 * laid out (rows and columns off the screen are measured on from its edges).
 */
final class ShapePainter
{
	/**
	 * Keys are byte arrays, which hash by identity, so an entry goes once its picture data is no
	 * longer held. A failed read caches null and is not tried again.
	 */
	private static final Map<byte[], BufferedImage> s_images = new WeakHashMap<byte[], BufferedImage>();
	/** The fill patterns 2 to 18 as cells number them: 4 by 4 pixels, row by row, a set bit in the foreground colour. */
	private static final int[] PATTERNS = { 0xA5A5, 0x7D7D, 0x8282, 0xFF00, 0xCCCC, 0xC639, 0x36C9, 0xCC33, 0xF6F9, 0xF000, 0x8888, 0x8421,
		0x1248, 0xF888, 0x9669, 0x8020, 0x8000 };

	private final SheetPainter m_painter;
	private final int[] m_rows, m_rowEdges, m_cols, m_colEdges;
	/** The strokes of the shapes' lines, and the context they are measured in. */
	private StrokeProvider m_strokes;
	/**
	 * Reused across paints and set up again at the start of each one.
	 */
	private final RenderContext m_rc = new RenderContext();

	ShapePainter(SheetPainter painter, int[] rows, int[] rowEdges, int[] cols, int[] colEdges)
	{
		m_painter = painter;
		m_rows = rows;
		m_rowEdges = rowEdges;
		m_cols = cols;
		m_colEdges = colEdges;
	}

	/** The pixel position of a row (or column) edge plus a part (offset of scale) of it. */
	private int pos(int index, int offset, int scale, boolean bRow)
	{
		int[] items = bRow ? m_rows : m_cols, edges = bRow ? m_rowEdges : m_colEdges;
		int size = bRow ? m_painter.rowToPixels(index) : m_painter.colToPixels(index);
		// The offset is clamped to 0..scale; e.g. a 30 pixel row with offset 128 of 256 gives 15.
		int part = size * Math.max(0, Math.min(offset, scale)) / scale;
		// With no laid-out rows, the edge and part are taken from edges[0] alone.
		if (items.length == 0)
			return edges[0] + part;
		int j = 0;
		// items must be ascending. edges[j] is the start of items[j], and edges[items.length] is
		// the end of the last one.
		while (j < items.length && items[j] < index)
			j++;
		if (j < items.length && items[j] == index)
			return edges[j] + part;
		int p;
		if (j < items.length)
		{
			// measured back from the next laid-out one, over those (hidden or scrolled off) between
			p = edges[j];
			// E.g. items starting at 10, at edge 0, with 20 pixel rows: index 8 lies at -40.
			for (int i = index; i < items[j]; i++)
				p -= bRow ? m_painter.rowToPixels(i) : m_painter.colToPixels(i);
		}
		else
		{
			p = edges[items.length];
			// Past the last laid-out one: measured on from its end edge.
			for (int i = items[items.length - 1] + 1; i < index; i++)
				p += bRow ? m_painter.rowToPixels(i) : m_painter.colToPixels(i);
		}
		return p + part;
	}

	/** The pixel rectangle of a shape, or null for one without a cell anchor. */
	Rectangle bounds(ShapeBase shape)
	{
		if (!(shape.getClientAnchorReadOnly() instanceof CellAnchor))
			return null;
		CellAnchor a = (CellAnchor) shape.getClientAnchorReadOnly();
		// Column offsets are in 1024ths of the column, row offsets in 256ths of the row.
		int x1 = pos(a.getCol1(), a.m_nC1, 1024, false), y1 = pos(a.getRow1(), a.m_nR1, 256, true);
		int x2 = pos(a.getCol2(), a.m_nC2, 1024, false), y2 = pos(a.getRow2(), a.m_nR2, 256, true);
		// The anchor's corners may come in any order; the rectangle is normalized.
		return new Rectangle(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
	}

	/** The topmost visible shape at the point, or null. */
	ShapeBase hit(ShapeContainer dg, int x, int y)
	{
		// Front to back, the reverse of paint order, so the topmost shape wins.
		for (int i = dg.getShapeCount() - 1; i >= 0; i--)
		{
			ShapeBase shape = dg.getShapeImpl(i);
			Rectangle r = shape.m_visible ? bounds(shape) : null;
			if (r == null)
				continue;
			// Auto shapes 0 to 3 go through HitShape; other auto shapes and non-auto shapes use
			// their rectangle.
			if (shape.m_eType != 1 || shape.m_eShape < 4)
			{
				// a line is hit near its stroke (from corner to corner as it is flipped), any other shape inside
				Margins size = new Margins();
				size.set(0, 0, r.width, r.height);
				HitShape hit = new HitShape(shape, size);
				// A line flipped one way only runs from bottom left to top right.
				boolean bUp = shape.m_eType == 1 && shape.m_eShape == 2 && shape.m_bFlipH != shape.m_bFlipV;
				hit.set(r.x, bUp ? r.y + r.height : r.y, r.x + r.width, bUp ? r.y : r.y + r.height);
				if (hit.hit(x, y, shape.m_eType != 1 || shape.m_eShape != 2))
					return shape;
			}
			else if (r.contains(x, y))
				return shape;
		}
		return null;
	}

	void paint(DrawContext dc, Sheet sheet, ShapeSelection selection, Rectangle clip)
	{
		ShapeContainer dg = sheet.getDrawingImpl();
		// A copy of the graphics, so clip and stroke changes stay here; it is disposed in finally.
		Graphics2D g = (Graphics2D) dc.getGraphics().create();
		m_strokes = new StrokeProvider((SwingViewAdapter) dc.getAdapter());
		m_rc.init(null, g, dc.getAdapter(), false, sheet.m_book.getGroup());
		m_rc.setPixelRes(m_painter.dpi, m_painter.dpi);
		m_rc.setScale(m_painter.zoom);
		try
		{
			g.clip(clip);
			ColorPalette pal = sheet.m_book.getPalette();
			for (int i = 0; i < dg.getShapeCount(); i++)
			{
				ShapeBase shape = dg.getShapeImpl(i);
				Rectangle r = shape.m_visible ? bounds(shape) : null;
				// Grown by a pixel each side, so strokes on the rectangle's edge are painted when
				// only they meet the clip.
				if (r != null && new Rectangle(r.x - 1, r.y - 1, r.width + 2, r.height + 2).intersects(clip))
					paintShape(g, pal, shape, r);
			}
			for (int i = 0; selection != null && i < selection.getSelectionCount(); i++)
			{
				Rectangle r = bounds(selection.getSelection(i));
				if (r == null)
					continue;
				g.setColor(Color.DARK_GRAY);
				g.setStroke(new BasicStroke(1));
				for (int hx = 0; hx <= 2; hx++)
					for (int hy = 0; hy <= 2; hy++)
						if (hx != 1 || hy != 1)
							g.fillRect(r.x + r.width * hx / 2 - 3, r.y + r.height * hy / 2 - 3, 7, 7);
			}
		}
		finally
		{
			m_strokes.destroy();
			g.dispose();
		}
	}

	private void paintShape(Graphics2D g, ColorPalette pal, ShapeBase shape, Rectangle r)
	{
		switch (shape.m_eType)
		{
		case 1:
			paintAutoShape(g, pal, shape, r);
			break;
		case 2:
			if (shape instanceof ChartObject)
				paintChart(g, (ChartObject) shape, r);
			else
				paintControl(g, shape, r);
			break;
		case 4:
			// a group draws its shapes, back to front
			GroupShape group = (GroupShape) shape;
			// Children are measured on the sheet's own anchors; one without a cell anchor is
			// skipped.
			for (int i = 0; i < group.getShapeCount(); i++)
			{
				Rectangle b = group.getShapeImpl(i).m_visible ? bounds(group.getShapeImpl(i)) : null;
				if (b != null)
					paintShape(g, pal, group.getShapeImpl(i), b);
			}
			break;
		case 3:
			if (shape instanceof Picture && ((Picture) shape).hasImage())
			{
				BufferedImage img = image(((Picture) shape).getImage());
				// Data that ImageIO cannot read draws nothing.
				if (img != null)
					g.drawImage(img, r.x, r.y, r.width, r.height, null);
			}
			break;
		}
	}

	private void paintAutoShape(Graphics2D g, ColorPalette pal, ShapeBase shape, Rectangle r)
	{
		Shape outline;
		switch (shape.m_eShape)
		{
		case 1:
			outline = new Ellipse2D.Float(r.x, r.y, r.width, r.height);
			break;
		case 2:
			// from its start to its end: top left to bottom right unless flipped
			outline = new Line2D.Float(shape.m_bFlipH ? r.x + r.width : r.x, shape.m_bFlipV ? r.y + r.height : r.y,
				shape.m_bFlipH ? r.x : r.x + r.width, shape.m_bFlipV ? r.y : r.y + r.height);
			break;
		case 19:
			// A quarter of an ellipse centred on the box's bottom left corner: from the bottom
			// right corner up to the top left.
			outline = new Arc2D.Float(r.x - r.width, r.y, r.width * 2, r.height * 2, 0, 90, Arc2D.OPEN);
			break;
		default:
			outline = r;
			break;
		}
		if (shape.usesFillFormat() && shape.getBool((short) 443))
		{
			// a pattern (fill type 1, its number in 393) mixes the foreground and background colours
			Color fg = new Color(MsoColors.getRGB(pal, shape.getInt((short) 385), 0xFFFFFF));
			if (shape.getInt((short) 384) == 1)
			{
				// The pattern number is clamped to 2..18; e.g. 5 uses 0xFF00.
				int bits = PATTERNS[Math.max(2, Math.min(18, shape.getInt((short) 393))) - 2];
				BufferedImage img = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
				for (int i = 0; i < 16; i++)
					img.setRGB(i % 4, i / 4, (bits << i & 0x8000) != 0 ? fg.getRGB() : MsoColors.getRGB(pal, shape.getInt((short) 387), 0xFFFFFF));
				g.setPaint(new TexturePaint(img, new Rectangle(0, 0, 4, 4)));
			}
			else
				g.setColor(fg);
			g.fill(outline);
		}
		if (shape.getBool((short) 508))
		{
			// the line's style, dashing, end cap, join and width (EMUs, 635 a twip) as the stroke provider takes them
			ShapeLineFormat line = new ShapeLineFormat();
			line.m_style = shape.getInt((short) 461);
			line.m_dashing = shape.getInt((short) 462);
			line.m_join = shape.getInt((short) 470);
			line.m_endCap = shape.getInt((short) 471);
			// E.g. 12700 EMUs (one point) give 20 twips.
			line.m_widthTwips = shape.getInt((short) 459) / 635;
			Stroke stroke = m_strokes.getStroke(m_rc, line);
			// When the provider gives no stroke, a plain stroke of the pen width is used.
			g.setStroke(stroke != null ? stroke : new BasicStroke(m_strokes.getPenWidth(m_rc, line)));
			g.setColor(new Color(MsoColors.getRGB(pal, shape.getInt((short) 448), 0)));
			g.draw(outline);
			if (outline instanceof Line2D)
			{
				Line2D l = (Line2D) outline;
				float w = m_strokes.getPenWidth(m_rc, line);
				// Property 464 puts its arrowhead at the start point, 465 at the end.
				arrow(g, shape, (short) 464, l.getP2(), l.getP1(), w);
				arrow(g, shape, (short) 465, l.getP1(), l.getP2(), w);
			}
		}
		if (shape.hasClientTextbox())
		{
			// the text in its alignment, each run in its font and colour (or the book's font) at the view's zoom, wrapped at the box's width
			RichText text = shape.m_ct.getMFText();
			CellAlign.EHorizontal h = text.getHorizontalAlignment();
			CellAlign.EVertical v = text.getVerticalAlignment();
			// The text is inset 4 pixels left and right, 2 top and bottom.
			drawRuns(g, pal, text, new Rectangle(r.x + 4, r.y + 2, r.width - 8, r.height - 4),
				h == AlignmentValues.eHorizontalCenter ? 1 : h == AlignmentValues.eHorizontalRight ? 2 : 0,
				v == AlignmentValues.eVerticalCenter ? 1 : v == AlignmentValues.eVerticalBottom ? 2 : 0);
		}
	}

	/**
	 * Draws a shape's text in the box, a line break or the box's width ending each line, at the left (align 0),
	 * middle (1) or right (2), and the top (valign 0), middle (1) or bottom (2); each run in its font and colour.
	 */
	private void drawRuns(Graphics2D g, ColorPalette pal, RichText text, Rectangle box, int align, int valign)
	{
		String s = text.getText();
		RichTextRuns runs = text.getTextRuns();
		ArrayList<TextLayout> lines = new ArrayList<TextLayout>();
		float height = 0;
		// start <= length, so empty text and a trailing newline each still give one line.
		for (int start = 0, end; start <= s.length(); start = end + 1)
		{
			end = s.indexOf('\n', start) < 0 ? s.length() : s.indexOf('\n', start);
			String line = s.substring(start, end).replace('\r', ' ');
			// An empty line becomes a space, so it keeps a line's height and the attributes have
			// text to apply to.
			AttributedString as = new AttributedString(line.isEmpty() ? " " : line);
			as.addAttribute(TextAttribute.FONT, g.getFont());
			as.addAttribute(TextAttribute.FOREGROUND, Color.BLACK);
			for (int i = 0, n = runs != null ? runs.getNumFonts() : 0, len = Math.max(1, line.length()); i < n; i++)
			{
				// Run positions count from the whole text's start; they are shifted and clamped
				// into this line. E.g. a run at 12 on a line from 10 starts at 2.
				int from = Math.max(0, Math.min(runs.getFontPos(i) - start, len));
				int to = i + 1 < n ? Math.max(0, Math.min(runs.getFontPos(i + 1) - start, len)) : len;
				if (from < to)
				{
					as.addAttribute(TextAttribute.FONT, runs.getFont(i).toAwtFont(m_painter.zoom * m_painter.dpi / 96), from, to);
					as.addAttribute(TextAttribute.FOREGROUND, new Color(runs.getFont(i).getColor().getRGB(pal)), from, to);
				}
			}
			LineBreakMeasurer m = new LineBreakMeasurer(as.getIterator(), g.getFontRenderContext());
			while (m.getPosition() < Math.max(1, line.length()))
			{
				// Width at least 1, so a box with no width still advances through the text.
				TextLayout l = m.nextLayout(Math.max(1, box.width));
				lines.add(l);
				height += l.getAscent() + l.getDescent() + l.getLeading();
			}
		}
		Graphics2D t = (Graphics2D) g.create();
		t.clipRect(box.x, box.y, Math.max(0, box.width), Math.max(0, box.height));
		// Text taller than the box starts above its top when centred or bottom aligned; the clip
		// cuts it.
		float y = box.y + (box.height - height) * valign / 2;
		for (TextLayout l : lines)
		{
			l.draw(t, box.x + (box.width - l.getVisibleAdvance()) * align / 2, y + l.getAscent());
			y += l.getAscent() + l.getDescent() + l.getLeading();
		}
		t.dispose();
	}

	/** A chart draws itself in its box, with its text at the view's zoom (points at the screen's dpi). */
	void paintChart(Graphics2D g, ChartObject chart, Rectangle r)
	{
		Graphics2D c = (Graphics2D) g.create(r.x, r.y, r.width, r.height);
		DrawContext dc = new DrawContext(c, null);
		// Pixels per point at the zoom and screen dpi.
		dc.setScale(m_painter.zoom * m_painter.dpi / 72);
		chart.draw(dc, r.width, r.height);
		c.dispose();
	}

	/**
	 * Draws the arrowhead of property id (464 the start, 465 the end; 1 to 4 filled, 5 open) at
	 * the point to of the line from; its width and length (466 and 467, 468 and 469) are 2, 3 or 5
	 * times the line width.
	 */
	private static void arrow(Graphics2D g, ShapeBase shape, short id, Point2D from, Point2D to, float width)
	{
		int style = shape.getInt(id);
		if (style < 1 || style > 5)
			return;
		double[] sizes = { 2, 3, 5 };
		// The length's property id is the width's id + 1.
		short size = (short) (id == 464 ? 466 : 468);
		// Line widths below 2 count as 2. Each size index is clamped to 0..2; e.g. width 1 with
		// index 1 gives a half width of 3 and a length of 6.
		double w = sizes[Math.max(0, Math.min(2, shape.getInt(size)))] * Math.max(width, 2) / 2;
		double len = sizes[Math.max(0, Math.min(2, shape.getInt((short) (size + 1))))] * Math.max(width, 2);
		double a = Math.atan2(to.getY() - from.getY(), to.getX() - from.getX()), cos = Math.cos(a), sin = Math.sin(a);
		Path2D.Double head = new Path2D.Double();
		// The two back corners lie len behind the tip along the line, w to either side.
		head.moveTo(to.getX() - len * cos + w * sin, to.getY() - len * sin - w * cos);
		head.lineTo(to.getX(), to.getY());
		head.lineTo(to.getX() - len * cos - w * sin, to.getY() - len * sin + w * cos);
		if (style == 5)
		{
			g.setStroke(new BasicStroke(width));
			g.draw(head);
			return;
		}
		head.closePath();
		g.fill(head);
	}

	private void paintControl(Graphics2D g, ShapeBase shape, Rectangle r)
	{
		g.setStroke(new BasicStroke(1));
		if (shape instanceof ButtonControl)
		{
			ButtonControl b = (ButtonControl) shape;
			// Kind 6 is drawn as a raised face with a centred label. Kind 13 gets a round box; any
			// other kind a square box with a tick.
			if (b.m_nKind == 6)
			{
				g.setColor(new Color(0xE0E0E0));
				g.fill(r);
				g.setColor(Color.GRAY);
				g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
				g.setColor(Color.BLACK);
				int w = g.getFontMetrics().stringWidth(b.getLabel());
				// The label is centred but starts at least 2 pixels in.
				drawText(g, b.getLabel(), r.x + Math.max(2, (r.width - w) / 2), r.y + (r.height - g.getFontMetrics().getHeight()) / 2, r.width - 4, r.height);
				return;
			}
			int box = 12, bx = r.x + 2, by = r.y + (r.height - box) / 2;
			g.setColor(Color.WHITE);
			if (b.m_nKind == 13)
				g.fillOval(bx, by, box, box);
			else
				g.fillRect(bx, by, box, box);
			g.setColor(Color.DARK_GRAY);
			if (b.m_nKind == 13)
				g.drawOval(bx, by, box, box);
			else
				g.drawRect(bx, by, box, box);
			if (b.isChecked())
			{
				g.setColor(Color.BLACK);
				if (b.m_nKind == 13)
					g.fillOval(bx + 3, by + 3, box - 5, box - 5);
				else
				{
					g.setStroke(new BasicStroke(2));
					g.drawPolyline(new int[] { bx + 2, bx + 5, bx + 10 }, new int[] { by + 6, by + 9, by + 3 }, 3);
				}
			}
			drawText(g, b.getLabel(), bx + box + 4, r.y + (r.height - g.getFontMetrics().getHeight()) / 2, r.width - box - 6, r.height);
			return;
		}
		// a list or drop-down: a white box with the items from its scroll place (the chosen one marked) and a scroll bar when
		// they do not fit, a drop-down with its chosen item and arrow button
		g.setColor(Color.WHITE);
		g.fill(r);
		g.setColor(Color.GRAY);
		g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
		ComboBoxSupport.Model model = shape instanceof ComboBoxSupport ? ((ComboBoxSupport) shape).getModel() : null;
		int lh = itemHeight(m_painter.zoom), sel = model != null ? model.getSelection() : 0, n = model != null ? model.getNumItems() : 0;
		boolean bDrop = model != null && ((ComboBoxSupport) shape).m_eControl == 20;
		// A 16 pixel bar (at most the box's width) for a drop-down, or for a list whose items do
		// not fit.
		int top = bDrop || model == null ? 0 : top((ComboBoxSupport) shape, r, lh), bw = bDrop || n > rows(r, lh) ? Math.min(16, r.width) : 0;
		// Items are numbered from 1. A drop-down draws only the chosen item, and none when the
		// choice is 0. A list draws from top + 1 while an item starts inside the box.
		for (int i = bDrop ? sel : top + 1; i >= 1 && i <= n && (bDrop ? i == sel : (i - 1 - top) * lh < r.height); i++)
		{
			int y = bDrop ? r.y + (r.height - lh) / 2 : r.y + 1 + (i - 1 - top) * lh;
			if (i == sel && !bDrop)
			{
				g.setColor(new Color(0x3366CC));
				g.fillRect(r.x + 1, y, r.width - 2 - bw, lh);
			}
			drawText(g, model.getItemText(i, false), r.x + 3, y + (lh - g.getFontMetrics().getHeight()) / 2, r.width - 6 - bw,
				Math.min(lh, r.y + r.height - y), i == sel && !bDrop ? Color.WHITE : Color.BLACK, 0);
		}
		if (bw > 0)
		{
			g.setColor(new Color(0xE0E0E0));
			g.fillRect(r.x + r.width - bw, r.y + 1, bw - 1, r.height - 2);
			g.setColor(Color.BLACK);
			// The drop-down's arrow is centred. A list gets a down arrow near the bottom and an up
			// arrow near the top.
			int cx = r.x + r.width - bw / 2, cy = bDrop ? r.y + r.height / 2 : r.y + r.height - 8;
			g.fillPolygon(new int[] { cx - 4, cx + 4, cx }, new int[] { cy - 2, cy - 2, cy + 3 }, 3);
			if (!bDrop)
				g.fillPolygon(new int[] { cx - 4, cx + 4, cx }, new int[] { r.y + 10, r.y + 10, r.y + 5 }, 3);
		}
	}

	/** How many items a list box in r shows whole (at least one). */
	private static int rows(Rectangle r, int lh)
	{
		// E.g. a box 50 pixels high with 16 pixel items shows 3.
		return Math.max(1, (r.height - 2) / lh);
	}

	/** The items a list box in r is scrolled past, kept within its items. */
	private static int top(ComboBoxSupport list, Rectangle r, int lh)
	{
		// The clamped value is written back, so painting also corrects the list's scroll. E.g. 10
		// items in 3 rows scroll at most 7.
		return list.m_nTop = Math.max(0, Math.min(list.m_nTop, list.getNumItems() - rows(r, lh)));
	}

	/**
	 * A click at (x, y) on a list box in r: on its scroll bar it scrolls the items a line (up in the
	 * bar's upper half, down in its lower half), on an item it picks it, below its last item it does nothing.
	 */
	static void clickList(ComboBoxSupport list, Rectangle r, int x, int y, int zoom)
	{
		// i is the item under the click, from 1, by the scroll before this click.
		int lh = itemHeight(zoom), i = (y - r.y - 1) / lh + top(list, r, lh) + 1;
		if (list.getNumItems() > rows(r, lh) && x >= r.x + r.width - Math.min(16, r.width))
			list.m_nTop = top(list, r, lh) + (y < r.y + r.height / 2 ? -1 : 1);
		else if (i <= list.getNumItems())
			list.setValue(i);
	}

	/** The pixel height of a list box's item at the zoom. */
	static int itemHeight(int zoom)
	{
		// 16 pixels at zoom 100, 8 at 50, never below 1.
		return Math.max(1, 16 * zoom / 100);
	}

	private static void drawText(Graphics2D g, String text, int x, int y, int width, int height)
	{
		drawText(g, text, x, y, width, height, Color.BLACK, 0);
	}

	/** Draws the lines of text from the top, in the colour, at the left (align 0), middle (1) or right (2). */
	private static void drawText(Graphics2D g, String text, int x, int y, int width, int height, Color color, int align)
	{
		if (text == null || text.isEmpty())
			return;
		Graphics2D t = (Graphics2D) g.create();
		try
		{
			t.clipRect(x, y, Math.max(0, width), Math.max(0, height));
			t.setColor(color);
			int lh = t.getFontMetrics().getHeight(), base = y + t.getFontMetrics().getAscent();
			// Splits on \r\n, \n and \r alike.
			for (String line : text.split("\r?\n|\r"))
			{
				t.drawString(line, x + (width - t.getFontMetrics().stringWidth(line)) * align / 2, base);
				base += lh;
			}
		}
		finally
		{
			t.dispose();
		}
	}

	private static BufferedImage image(byte[] data)
	{
		// The cache is shared by every painter, so access is synchronized.
		synchronized (s_images)
		{
			if (!s_images.containsKey(data))
			{
				BufferedImage img = null;
				try
				{
					img = ImageIO.read(new ByteArrayInputStream(data));
				}
				catch (IOException e)
				{
					// a picture that ImageIO cannot read (EMF, WMF) is left out
				}
				s_images.put(data, img);
			}
			return s_images.get(data);
		}
	}
}
