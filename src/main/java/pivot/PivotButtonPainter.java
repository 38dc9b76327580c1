/*
 * Draws the field buttons of a sheet's pivot ranges for one pane. paint walks every area of every
 * range's field layout and skips areas outside the redraw rectangle or failing the sheet's
 * isAllowed check. It fills and outlines each remaining button cell, then hands the field's name
 * to paintButton. paintButton fits the name by shrinking a sans-serif font, turns it for cells
 * taller than wide, and draws it. cellBounds, textBounds, textFormat and the cached font are
 * shared scratch state rewritten for each button, so one button is handled at a time.
 */
package pivot;

import app.graphics.CellFont;
import app.graphics.ColorRef;
import app.graphics.TextStyle;
import app.graphics.DrawContext;
import app.graphics.Margins;
import R.Area;
import R.Sheet;
import R.SheetPainter;
import R.SheetView;
import text.collation.TextBuffer;

public class PivotButtonPainter
{
	private PivotView pivotView;
	private int painterIndex;
	private Margins cellBounds;
	private Margins textBounds;
	private TextStyle textFormat;
	/**
	 * Reused across buttons; drawFittedText replaces it only when the wanted height differs from
	 * the cached one's height.
	 */
	private CellFont font;
	private int fontHeight;

	/** Paints the field buttons of view's sheet as the painter of pane painterIndex lays it out. */
	public PivotButtonPainter(PivotView view, int painterIndex)
	{
		pivotView = view;
		this.painterIndex = painterIndex;
		cellBounds = new Margins();
		textBounds = new Margins();
		textFormat = new TextStyle();
	}

	/**
	 * Paints the button of each page, row and column field of the sheet's pivot ranges that meets
	 * the rectangle x, y, width, height: a gray face over the cell of the field's name with the
	 * name fitted in it.
	 */
	public void paint(DrawContext dc, Sheet sheet, int x, int y, int width, int height)
	{
		for (int i = 0; i < sheet.getPivotRangeCount(); i++)
		{
			PivotFieldLayout layout = sheet.getPivotRangeImpl(i).getFieldLayout();
			// Area j and field j share an index, so area j is the button of layout.getField(j).
			for (int j = 0; j < layout.getAreas().getAreaCount(); j++)
			{
				Area area = new Area(layout.getAreas().getAreaConst(j));
				computeCellBounds(area, cellBounds);
				if (!cellBounds.intersects(x, y, x + width, y + height) || !sheet.isAllowed(8192))
					continue;
				dc.setFill(65);
				dc.fillRect(cellBounds.left, cellBounds.top, cellBounds.getWidth() - 1, cellBounds.getHeight() - 1);
				dc.setPen(0);
				dc.drawRect(cellBounds.left, cellBounds.top, cellBounds.getWidth(), cellBounds.getHeight());
				paintButton(dc, x, y, width, height, area, layout.getField(j).getName());
			}
		}
	}

	private SheetView sheetView()
	{
		return pivotView.getSheetView();
	}

	private SheetPainter painter()
	{
		return sheetView().getPainter(painterIndex);
	}

	private void computeCellBounds(Area inRange, Margins cellBounds)
	{
		// Row2 and col2 are passed plus one, so the position reaches the start of the row and
		// column after the area and the bounds cover its last cell; e.g. rows 3 to 3 map to the
		// span from row 3 to row 4.
		painter().rangeToPos(inRange.getRow1(), (short)0, inRange.getCol1(), (short)0,
			inRange.getRow2() + 1, (short)0, inRange.getCol2() + 1, (short)0, cellBounds);
	}

	// Shrinks the font until the text fits inside the cell bounds.
	private void drawFittedText(DrawContext dc, TextBuffer value)
	{
		boolean first = true;
		// Tries font heights from the cell's full device height downward in steps of 5, drawing
		// again until the measured textBounds fit cellBounds; a cell 20 high tries 20, 15, 10 and
		// 5, and stops at 5 even if the text still overflows.
		int deviceHeight = cellBounds.getHeight();
		fontHeight = dc.device2TwipsY(deviceHeight);
		if (font == null || font.getHeight() != fontHeight)
			font = CellFont.getLocalSansSerif(dc.getAdapter(), fontHeight, true, false);
		do
		{
			if (!first)
			{
				deviceHeight -= 5;
				fontHeight = dc.device2TwipsY(deviceHeight);
				font = CellFont.getLocalSansSerif(dc.getAdapter(), fontHeight, true, false);
			}
			else
			{
				first = false;
			}
			textFormat.setFont(font);
			dc.drawText(value, textBounds, textFormat, 32768L);
		}
		while (deviceHeight > 5 && (textBounds.getHeight() > cellBounds.getHeight() || textBounds.getWidth() > cellBounds.getWidth()));
	}

	// Transposes the rectangle so vertical text is measured against swapped sides.
	private static void transposeBounds(Margins m)
	{
		m.set(m.top, m.left, m.bottom, m.right);
	}

	private boolean layoutText(DrawContext dc, Area range, TextBuffer name)
	{
		cellBounds.set(0, 0, 0, 0);
		computeCellBounds(range, cellBounds);
		// Integer arithmetic: a cell 40 wide is tall only when over 50 high. A tall cell is fitted
		// against swapped bounds, and cellBounds is computed again afterwards so drawing uses the
		// untransposed rectangle.
		boolean tall = cellBounds.getHeight() > 5 * cellBounds.getWidth() / 4;
		if (tall)
			transposeBounds(cellBounds);
		drawFittedText(dc, name);
		computeCellBounds(range, cellBounds);
		return tall;
	}

	protected void paintButton(DrawContext dc, int x, int y, int width, int height, Area outRange, TextBuffer name)
	{
		if (!sheetView().getSheet().isAllowed(8192))
			return;
		// The caller's antialiasing is saved here and restored at the end, so forcing it on
		// affects only this button.
		short aa = (short)(dc.getAntialiasing() ? 1 : 0);
		dc.setAntialiasing((short)1);
		textFormat.setOrientationType(0);
		textFormat.setHorizontalAlignment(2);
		textFormat.setVerticalAlignment(1);
		boolean tall = layoutText(dc, outRange, name);
		if (cellBounds.intersects(x, y, x + width, y + height))
		{
			if (tall)
				textFormat.setOrientationType(3);
			dc.setTextColor(66);
			font.setColor(new ColorRef(66));
			dc.drawText(name, cellBounds, textFormat, 34L);
		}
		dc.setAntialiasing(aa);
	}
}
