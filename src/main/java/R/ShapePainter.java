package R;

import app.graphics.ColorPalette;
import app.graphics.DrawContext;
import app.props.ButtonControl;
import app.props.ListBoxShape;
import app.props.MsoColors;
import app.props.ShapeBase;
import app.props.ShapeContainer;
import app.props.ShapeSelection;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Map;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

/**
 * Draws the shapes of a sheet's drawing over the grid, back to front, and finds the shape at a
 * point. Cell anchors are turned into pixels through the rows and columns that the sheet painter
 * laid out (rows and columns off the screen are measured on from its edges).
 */
final class ShapePainter
{
	private static final Map<byte[], BufferedImage> s_images = new WeakHashMap<byte[], BufferedImage>();

	private final SheetPainter m_painter;
	private final int[] m_rows, m_rowEdges, m_cols, m_colEdges;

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
		int part = size * Math.max(0, Math.min(offset, scale)) / scale;
		if (items.length == 0)
			return edges[0] + part;
		for (int i = 0; i < items.length; i++)
			if (items[i] == index)
				return edges[i] + part;
		int p;
		if (index < items[0])
		{
			p = edges[0];
			for (int i = index; i < items[0]; i++)
				p -= bRow ? m_painter.rowToPixels(i) : m_painter.colToPixels(i);
		}
		else
		{
			p = edges[items.length];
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
		int x1 = pos(a.getCol1(), a.m_nC1, 1024, false), y1 = pos(a.getRow1(), a.m_nR1, 256, true);
		int x2 = pos(a.getCol2(), a.m_nC2, 1024, false), y2 = pos(a.getRow2(), a.m_nR2, 256, true);
		return new Rectangle(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
	}

	/** The topmost visible shape at the point, or null. */
	ShapeBase hit(ShapeContainer dg, int x, int y)
	{
		for (int i = dg.getShapeCount() - 1; i >= 0; i--)
		{
			ShapeBase shape = dg.getShapeImpl(i);
			Rectangle r = shape.m_visible ? bounds(shape) : null;
			if (r != null && new Rectangle(r.x - 2, r.y - 2, r.width + 5, r.height + 5).contains(x, y))
				return shape;
		}
		return null;
	}

	void paint(DrawContext dc, Sheet sheet, ShapeSelection selection, Rectangle clip)
	{
		ShapeContainer dg = sheet.getDrawingImpl();
		Graphics2D g = (Graphics2D) dc.getGraphics().create();
		try
		{
			g.clip(clip);
			ColorPalette pal = sheet.m_book.getPalette();
			for (int i = 0; i < dg.getShapeCount(); i++)
			{
				ShapeBase shape = dg.getShapeImpl(i);
				Rectangle r = shape.m_visible ? bounds(shape) : null;
				if (r != null && r.intersects(clip))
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
			paintControl(g, shape, r);
			break;
		case 4:
			// a group draws its shapes, back to front
			app.props.GroupShape group = (app.props.GroupShape) shape;
			for (int i = 0; i < group.getShapeCount(); i++)
			{
				Rectangle b = group.getShapeImpl(i).m_visible ? bounds(group.getShapeImpl(i)) : null;
				if (b != null)
					paintShape(g, pal, group.getShapeImpl(i), b);
			}
			break;
		case 3:
			if (shape instanceof ListBoxShape && ((ListBoxShape) shape).hasImage())
			{
				BufferedImage img = image(((ListBoxShape) shape).getImage());
				if (img != null)
					g.drawImage(img, r.x, r.y, r.width, r.height, null);
			}
			break;
		}
	}

	private void paintAutoShape(Graphics2D g, ColorPalette pal, ShapeBase shape, Rectangle r)
	{
		float width = Math.max(1f, shape.getInt((short) 459) / 12700f * m_painter.dpi / 72 * m_painter.zoom / 100);
		Shape outline;
		switch (shape.m_eShape)
		{
		case 1:
			outline = new java.awt.geom.Ellipse2D.Float(r.x, r.y, r.width, r.height);
			break;
		case 2:
			boolean bDown = shape.m_bFlipH == shape.m_bFlipV;
			outline = new java.awt.geom.Line2D.Float(r.x, bDown ? r.y : r.y + r.height, r.x + r.width, bDown ? r.y + r.height : r.y);
			break;
		case 19:
			outline = new java.awt.geom.Arc2D.Float(r.x - r.width, r.y, r.width * 2, r.height * 2, 0, 90, java.awt.geom.Arc2D.OPEN);
			break;
		default:
			outline = r;
			break;
		}
		if (shape.usesFillFormat() && shape.getBool((short) 443))
		{
			g.setColor(new Color(MsoColors.getRGB(pal, shape.getInt((short) 385), 0xFFFFFF)));
			g.fill(outline);
		}
		if (shape.getBool((short) 508))
		{
			g.setColor(new Color(MsoColors.getRGB(pal, shape.getInt((short) 448), 0)));
			g.setStroke(new BasicStroke(width));
			g.draw(outline);
		}
		if (shape.hasClientTextbox())
		{
			// the text in the font of its first run (or the book's font), at the view's zoom
			app.graphics.RichTextRuns runs = shape.m_ct.getMFText().getTextRuns();
			app.graphics.CellFont f = runs != null && runs.getNumFonts() > 0 ? runs.getFont(0) : null;
			Graphics2D t = (Graphics2D) g.create();
			if (f != null)
				t.setFont(new java.awt.Font(f.m_name, (f.m_bBold ? java.awt.Font.BOLD : 0) | (f.m_bItalic ? java.awt.Font.ITALIC : 0),
					Math.max(1, f.m_nHeight * m_painter.dpi * m_painter.zoom / (20 * 72 * 100))));
			drawText(t, shape.m_ct.getText(), r.x + 4, r.y + 2, r.width - 8, r.height - 4);
			t.dispose();
		}
	}

	private void paintControl(Graphics2D g, ShapeBase shape, Rectangle r)
	{
		g.setStroke(new BasicStroke(1));
		if (shape instanceof ButtonControl)
		{
			ButtonControl b = (ButtonControl) shape;
			if (b.m_nKind == 6)
			{
				g.setColor(new Color(0xE0E0E0));
				g.fill(r);
				g.setColor(Color.GRAY);
				g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
				g.setColor(Color.BLACK);
				int w = g.getFontMetrics().stringWidth(b.getLabel());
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
		// a list or drop-down: a white box with the items (the chosen one marked), a drop-down with its chosen item and arrow button
		g.setColor(Color.WHITE);
		g.fill(r);
		g.setColor(Color.GRAY);
		g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
		ComboBoxSupport.Model model = shape instanceof ComboBoxSupport ? ((ComboBoxSupport) shape).getModel() : null;
		int lh = itemHeight(m_painter.zoom), sel = model != null ? model.getSelection() : 0, n = model != null ? model.getNumItems() : 0;
		boolean bDrop = model != null && ((ComboBoxSupport) shape).m_eControl == 20;
		for (int i = bDrop ? sel : 1; i >= 1 && i <= n && (bDrop ? i == sel : (i - 1) * lh < r.height); i++)
		{
			int y = bDrop ? r.y + (r.height - lh) / 2 : r.y + 1 + (i - 1) * lh;
			if (i == sel && !bDrop)
			{
				g.setColor(new Color(0x3366CC));
				g.fillRect(r.x + 1, y, r.width - 2, lh);
			}
			drawText(g, model.getItemText(i, false), r.x + 3, y + (lh - g.getFontMetrics().getHeight()) / 2, r.width - (bDrop ? 20 : 6),
				Math.min(lh, r.y + r.height - y), i == sel && !bDrop ? Color.WHITE : Color.BLACK);
		}
		if (bDrop)
		{
			int bw = Math.min(16, r.width);
			g.setColor(new Color(0xE0E0E0));
			g.fillRect(r.x + r.width - bw, r.y + 1, bw - 1, r.height - 2);
			g.setColor(Color.BLACK);
			int cx = r.x + r.width - bw / 2, cy = r.y + r.height / 2;
			g.fillPolygon(new int[] { cx - 4, cx + 4, cx }, new int[] { cy - 2, cy - 2, cy + 3 }, 3);
		}
	}

	/** The pixel height of a list box's item at the zoom. */
	static int itemHeight(int zoom)
	{
		return Math.max(1, 16 * zoom / 100);
	}

	private static void drawText(Graphics2D g, String text, int x, int y, int width, int height)
	{
		drawText(g, text, x, y, width, height, Color.BLACK);
	}

	private static void drawText(Graphics2D g, String text, int x, int y, int width, int height, Color color)
	{
		if (text == null || text.isEmpty())
			return;
		Graphics2D t = (Graphics2D) g.create();
		try
		{
			t.clipRect(x, y, Math.max(0, width), Math.max(0, height));
			t.setColor(color);
			int lh = t.getFontMetrics().getHeight(), base = y + t.getFontMetrics().getAscent();
			for (String line : text.split("\r?\n|\r"))
			{
				t.drawString(line, x, base);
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
		synchronized (s_images)
		{
			if (!s_images.containsKey(data))
			{
				BufferedImage img = null;
				try
				{
					img = ImageIO.read(new ByteArrayInputStream(data));
				}
				catch (java.io.IOException e)
				{
					// a picture that ImageIO cannot read (EMF, WMF) is left out
				}
				s_images.put(data, img);
			}
			return s_images.get(data);
		}
	}
}
