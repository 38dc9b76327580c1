package app.chart.label;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import R.ChartObject;
import R.Workbook2;
import app.graphics.DrawContext;
import com.mirafen.GRObject;

class DataPointLabelTest {
	private static ChartContext draw(LabelContext model, BufferedImage img) {
		ChartContext cc = new ChartContext(model);
		cc.setSize(img.getWidth(), img.getHeight());
		cc.draw(new DrawContext(img.createGraphics(), null));
		return cc;
	}

	private static DataPointLabel label(ChartContext cc, int point) {
		return cc.m_seriesGroup.getSeriesAt(0).getPointLabelInfo(point);
	}

	@Test
	void valueLabelsAreDrawnAboveTheColumnsAndOutsideThePie() throws Exception {
		Workbook2 wb = new Workbook2();
		String[][] cells = { { "", "Q1" }, { "North", "10" }, { "South", "40" } };
		for (int r = 0; r < cells.length; r++)
			for (int c = 0; c < 2; c++)
				if (!cells[r][c].isEmpty())
					wb.setEntry(r, c, cells[r][c]);
		ChartObject chart = (ChartObject) wb.addObject(GRObject.eChart, 100, 10, 400, 200).getShapeImpl();
		((ChartObject.API) chart.getAPI()).setLinkRange("A1:B3", false);
		LabelContext model = chart.getChart();
		model.getLegendAPI().setVisible(false);
		BufferedImage plain = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		assertEquals(null, label(draw(model, plain), 0).m_text);

		model.getSeriesAPI(0).getDataLabel().getFormat().setDataLabelType((short) 1);
		model.getSeriesAPI(0).getDataPoint(1).getDataLabel().getFormat().setDataLabelTypes(0x2 | 0x4);
		BufferedImage img = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		ChartContext cc = draw(model, img);
		
		DataPointLabel north = label(cc, 0), south = label(cc, 1);
		assertEquals("10", north.m_text);
		assertEquals("South, 40", south.m_text);
		// outside the end: the taller column's label sits higher, both just above their column tops
		assertTrue(south.bottom() < north.bottom(), south.bottom() + " " + north.bottom());
		int dark = 0;
		for (int y = north.y; y < north.bottom(); y++)
			for (int x = north.x; x < north.right(); x++)
				dark += (img.getRGB(x, y) & 0xFFFFFF) != (plain.getRGB(x, y) & 0xFFFFFF) ? 1 : 0;
		assertTrue(dark > 5, "text pixels " + dark);
		// a selection pass (no draw context) finds the label under a point, else the column there
		SelectionRequest hit = new SelectionRequest();
		hit.requestAt(north.midX(), north.midY());
		cc.m_seriesGroup.draw(null, hit);
		assertEquals(north, hit.getNewSelectable());
		hit.requestAt(north.midX(), north.bottom() + 10);
		cc.m_seriesGroup.draw(null, hit);
		assertEquals(cc.m_seriesGroup.getSeriesAt(0), hit.getNewSelectable());

		model.getSeriesAPI(0).getDataLabel().getFormat().setDataLabelType((short) 2);
		((ChartObject.API) chart.getAPI()).setChartType((short) 6);
		cc = draw(model, new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB));
		assertEquals("20%", label(cc, 0).m_text);
		// the first slice starts at 12 o'clock and runs clockwise: its label is right of the centre
		assertTrue(label(cc, 0).x > 150);
	}
}
