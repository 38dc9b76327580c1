package R;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.graphics.BorderGrid;
import app.graphics.CellBorder;
import app.graphics.CellFont;
import app.graphics.ColorPalette;
import app.graphics.ColorRef;
import app.graphics.DrawContext;
import text.collation.CellValue;
import text.collation.FormatBuffer;
import text.collation.ValueFormat;

/**
 * Paints what the formats of the cells in view give them: fills, borders (through a BorderGrid
 * of the cells' edges), and the font, colour and alignment of their text.
 */
final class CellFormatPainter
{
	private CellFormatPainter()
	{
	}

	/**
	 * The format a cell shows: its own, with the formats of the conditional formats whose rule its
	 * value meets over it (an earlier rule's properties win), and the fill of a colour scale.
	 */
	static FormatImpl shownFormat(Sheet sheet, int row, int col)
	{
		FormatImpl f = sheet.getFormat(row, col);
		Cell cell = sheet.getCell(row, col);
		// A cell with no value shows its own format, and conditional formats are not applied to
		// it.
		if (cell == null || cell.m_value.isEmpty())
			return f;
		// shown is made only once a rule applies; otherwise f itself is returned.
		FormatImpl shown = null;
		// set[p] marks the properties already taken, so the first matching rule wins each
		// property. Rules are taken in collection order, then rule order.
		boolean[] set = new boolean[FormatImpl.eCount];
		for (int i = 0; i < sheet.getConditionalFormatInfoCount(); i++)
		{
			ConditionalFormatCollection collection = sheet.getConditionalFormatInfo(i);
			if (!collection.contains(row, col))
				continue;
			for (int k = 0; k < collection.getConditionalFormatCount(); k++)
			{
				ConditionalFormat cf = collection.getConditionalFormat(k);
				// A colour scale applies to any number without its rule being checked. For a
				// non-number it goes through matches like any other rule.
				boolean scale = cf.getType() == ConditionalFormat.eColorScale && cell.m_value.getType() == CellValue.eNumber;
				// Rules are evaluated relative to the top-left cell of the collection's first
				// area.
				if (!scale && !cf.matches(sheet, row, col, collection.getAreaConst(0).getRow1(), collection.getAreaConst(0).getCol1(), cell.m_value))
					continue;
				if (shown == null)
					shown = f != null ? f.copyFormat() : new FormatImpl();
				// A scale fills only if no earlier rule set the pattern colour. It uses pattern 1,
				// which paintFills draws solid.
				if (scale && !set[FormatImpl.ePatternFG])
				{
					shown.set(FormatImpl.ePattern, (short) 1);
					shown.set(FormatImpl.ePatternFG, cf.getScaleColor(cell.m_value.getNumber(), numbers(sheet, collection)));
					set[FormatImpl.ePattern] = set[FormatImpl.ePatternFG] = true;
				}
				// A colour scale adds no properties besides its fill.
				for (int p = 0; !scale && p < FormatImpl.eCount; p++)
					if (!set[p] && cf.getFormat().getRaw(p) != null)
					{
						shown.set(p, cf.getFormat().getRaw(p));
						set[p] = true;
					}
			}
		}
		return shown != null ? shown : f;
	}

	// the numbers in the areas of the collection, sorted
	private static double[] numbers(Sheet sheet, ConditionalFormatCollection collection)
	{
		ArrayList<Double> values = new ArrayList<Double>();
		for (int a = 0; a < collection.getAreaCount(); a++)
		{
			RangeRef2 area = collection.getAreaConst(a);
			// Rows and columns are clipped to the sheet's last row and to each row's last column,
			// so a whole-column area does not walk empty rows. Duplicate numbers are kept, and the
			// result is empty when there are none.
			for (int r = area.getRow1(); r <= Math.min(area.getRow2(), sheet.getLastRow()); r++)
				for (int c = area.getCol1(); c <= Math.min(area.getCol2(), sheet.getLastColForRow(r)); c++)
				{
					Cell cell = sheet.getCell(r, c);
					if (cell != null && cell.m_value.getType() == CellValue.eNumber)
						values.add(cell.m_value.getNumber());
				}
		}
		double[] sorted = new double[values.size()];
		for (int i = 0; i < sorted.length; i++)
			sorted[i] = values.get(i);
		Arrays.sort(sorted);
		return sorted;
	}

	/** Fills the cells that have a fill pattern: 1 solid in the pattern colour, others mixed with the background. */
	static void paintFills(DrawContext dc, Sheet sheet, int[] rows, int[] rowEdges, int[] cols, int[] colEdges)
	{
		for (int r = 0; r < rows.length; r++)
			for (int c = 0; c < cols.length; c++)
			{
				FormatImpl f = shownFormat(sheet, rows[r], cols[c]);
				// A cell with no format, or with pattern 0, gets no fill.
				int pattern = f != null ? f.getInt(FormatImpl.ePattern) : 0;
				if (pattern == 0)
					continue;
				Color fg = new Color(f.getInt(FormatImpl.ePatternFG)), bg = new Color(f.getInt(FormatImpl.ePatternBG));
				if (pattern == 1)
					dc.getGraphics().setColor(fg);
				else
				{
					// Any other pattern is a 2x2 tile: fg on the diagonal (0,0) and (1,1), bg on
					// the other two pixels.
					BufferedImage img = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
					img.setRGB(0, 0, fg.getRGB());
					img.setRGB(1, 1, fg.getRGB());
					img.setRGB(1, 0, bg.getRGB());
					img.setRGB(0, 1, bg.getRGB());
					dc.getGraphics().setPaint(new TexturePaint(img, new Rectangle(0, 0, 2, 2)));
				}
				// The edge arrays hold one more entry than rows and cols. The -1 leaves each
				// cell's last pixel for the grid line: for edges 0 and 20 the fill is 19 pixels
				// wide, covering 0 to 18.
				dc.getGraphics().fillRect(colEdges[c], rowEdges[r], colEdges[c + 1] - colEdges[c] - 1, rowEdges[r + 1] - rowEdges[r] - 1);
			}
	}

	/** Draws the borders of the cells in view, edges shared by two cells drawn once. */
	static void paintBorders(DrawContext dc, Sheet sheet, int[] rows, int[] rowEdges, int[] cols, int[] colEdges)
	{
		int nr = rows.length, nc = cols.length;
		ColorPalette palette = sheet.m_book.getPalette();
		BorderGrid grid = null;
		for (int r = 0; r < nr; r++)
			for (int c = 0; c < nc; c++)
			{
				// This reads the cell's own format, not shownFormat, so conditional formats add no
				// borders. Cells with no border style on any side are skipped.
				FormatImpl f = sheet.getFormat(rows[r], cols[c]);
				if (f == null || f.getInt(FormatImpl.eLeft) + f.getInt(FormatImpl.eRight) + f.getInt(FormatImpl.eTop)
						+ f.getInt(FormatImpl.eBottom) == 0)
					continue;
				// The grid is made only at the first bordered cell. It has nc+1 vertical and nr+1
				// horizontal lines, each placed one pixel before its edge.
				if (grid == null)
				{
					grid = new BorderGrid();
					grid.allocBorders(nc + 1, nr + 1);
					for (int i = 0; i <= nc; i++)
						grid.initY(i, 0, nr, colEdges[i] - 1, (short) 0, 0);
					for (int j = 0; j <= nr; j++)
						grid.initX(j, 0, nc, rowEdges[j] - 1, (short) 0, 0);
				}
				CellBorder b = new CellBorder();
				b.m_nLeftStyle = (byte) f.getInt(FormatImpl.eLeft);
				b.m_nRightStyle = (byte) f.getInt(FormatImpl.eRight);
				b.m_nTopStyle = (byte) f.getInt(FormatImpl.eTop);
				b.m_nBottomStyle = (byte) f.getInt(FormatImpl.eBottom);
				b.m_nLeftColor = new ColorRef(palette.asPaletteIndex(f.getInt(FormatImpl.eLeftColor), 8));
				b.m_nRightColor = new ColorRef(palette.asPaletteIndex(f.getInt(FormatImpl.eRightColor), 8));
				b.m_nTopColor = new ColorRef(palette.asPaletteIndex(f.getInt(FormatImpl.eTopColor), 8));
				b.m_nBottomColor = new ColorRef(palette.asPaletteIndex(f.getInt(FormatImpl.eBottomColor), 8));
				grid.set(c, r, b);
			}
		// Nothing is drawn when no cell in view has a border.
		if (grid != null && nr > 0 && nc > 0)
			grid.paint(dc, palette, 0, 0, nc, nr);
	}

	/** The font of a cell's text: the book's default font as the cell's format changes it. */
	static CellFont cellFontOf(Sheet sheet, FormatImpl f)
	{
		CellFont font = new CellFont(sheet.m_book.getDefaultFont());
		if (f == null)
			return font;
		// Name and size replace the default font's only when set. Bold and italic are always taken
		// from f.
		if (f.getRaw(FormatImpl.eFontName) != null)
			font.m_name = (String) f.get(FormatImpl.eFontName);
		if (f.getRaw(FormatImpl.eFontSize) != null)
			font.m_nHeight = f.getInt(FormatImpl.eFontSize);
		font.m_bBold = f.getBool(FormatImpl.eBold);
		font.m_bItalic = f.getBool(FormatImpl.eItalic);
		return font;
	}

	/** The font of a cell's text at zoom percent, with its underline and strikeout. */
	static Font fontOf(Sheet sheet, FormatImpl f, int zoom)
	{
		CellFont font = cellFontOf(sheet, f);
		if (f == null)
			return font.toAwtFont(zoom);
		Map<TextAttribute, Object> attrs = new HashMap<TextAttribute, Object>();
		// Any nonzero underline value is drawn as a single underline.
		if (f.getInt(FormatImpl.eUnderline) != 0)
			attrs.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
		if (f.getBool(FormatImpl.eStrikeout))
			attrs.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
		return font.toAwtFont(zoom).deriveFont(attrs);
	}

	/**
	 * Sets the font and text colour of the cell's text (the default ones when it has no format) and
	 * gives the drawText flags of its alignment, wrapping and rotation; flags are those of a
	 * General alignment.
	 */
	static long prepareText(DrawContext dc, Sheet sheet, int row, int col, int zoom, long flags)
	{
		FormatImpl f = shownFormat(sheet, row, col);
		Cell cell = sheet.getCell(row, col);
		int color = -1;
		ValueFormat vf = f != null ? f.getValueFormat() : null;
		// A colour the value format gives for this value wins over the font colour; -1 means it
		// gave none.
		if (vf != null && cell != null)
		{
			FormatBuffer buf = new FormatBuffer();
			vf.format(sheet.m_book.getGroup(), cell.m_value, buf);
			color = buf.m_nColor;
		}
		if (f == null)
		{
			dc.setFont(fontOf(sheet, null, zoom));
			if (color >= 0)
				dc.setTextRGB(color);
			else
				dc.setTextColor(SheetPainter.WINDOW_TEXT);
			// A cell with no format is bottom-aligned and keeps the General flags.
			return flags | DrawContext.DT_BOTTOM;
		}
		if (color < 0)
			color = f.getInt(FormatImpl.eFontColor);
		dc.setFont(fontOf(sheet, f, zoom));
		dc.setTextRGB(color);
		// eVAlign 1 adds no vertical flag, 2 adds bottom, and every other value adds top. The
		// cell's own wrap flag also turns on word breaks.
		int v = f.getInt(FormatImpl.eVAlign);
		long more = (v == 1 ? 0 : v == 2 ? DrawContext.DT_BOTTOM : DrawContext.DT_TOP)
			| (f.getBool(FormatImpl.eWrap) || cell != null && cell.m_bWordWrap ? DrawContext.DT_WORDBREAK : 0)
			| (long)(f.getInt(FormatImpl.eOrientation) & 0xFFFF) << 32;
		// Values 1, 4 and 5 add no horizontal flag, 2 and 6 centre, and 3 right. Any other value
		// keeps the General flags passed in.
		switch (f.getInt(FormatImpl.eHAlign))
		{
		case 1: case 4: case 5: return more;
		case 2: case 6: return more | DrawContext.DT_CENTER;
		case 3: return more | DrawContext.DT_RIGHT;
		default: return more | flags;
		}
	}
}
