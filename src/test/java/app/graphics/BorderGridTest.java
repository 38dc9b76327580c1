package app.graphics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/**
 * Borders drawn from the grid of cell edges: a hair border covers its whole section, as the
 * other styles do.
 */
class BorderGridTest
{
	@Test
	void hairBorderCoversItsWholeSection()
	{
		ArrayList<int[]> fills = new ArrayList<int[]>();
		DrawContext dc = new DrawContext(new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB).createGraphics(), null)
		{
			// Pattern settings are ignored; only the filled rectangles are recorded.
			@Override
			public void setFill(byte pattern, int color, int background)
			{
			}

			@Override
			public void patCopy(int x, int y, int width, int height)
			{
				fills.add(new int[] { x, y, width, height });
			}
		};
		BorderGrid grid = new BorderGrid();
		grid.allocBorders(2, 3);
		grid.initY(0, 0, 2, 10, (short) 0, 0);
		grid.initY(1, 0, 2, 50, (short) 0, 0);
		for (int j = 0; j <= 2; j++)
			grid.initX(j, 0, 1, 10 + 20 * j, (short) 0, 0);
		CellBorder hair = new CellBorder();
		hair.m_nLeftStyle = 7;
		hair.m_nLeftColor = new ColorRef(8);
		grid.set(0, 0, hair);
		// Only the hair left edge of one cell is set, so exactly one fill is expected.
		grid.paint(dc, new ColorPalette(), 0, 0, 1, 2);
		assertEquals(1, fills.size());
		int[] f = fills.get(0);
		// the edge from y 10 to 30, both ends drawn
		assertEquals(10, f[1]);
		// Both ends are drawn, so the fill is 30 - 10 + 1 = 21 pixels high.
		assertEquals(21, f[3]);
	}
}
