package app.chart.label;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import R.ChartObject;
import R.Workbook2;
import app.graphics.DrawContext;
import com.mirafen.ChartWindowTest;
import text.collation.FormatBuffer;

class DataPointLabelTest {
	/**
	 * Draws into a fresh 300 by 200 image on each call, so two drawings can be compared pixel by
	 * pixel.
	 */
	private static BufferedImage draw(LabelContext model) {
		BufferedImage img = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		ChartContext cc = new ChartContext(model);
		cc.setSize(img.getWidth(), img.getHeight());
		cc.draw(new DrawContext(img.createGraphics(), null));
		return img;
	}

	private static LabelModel label(LabelContext model, int point) throws Exception {
		return model.getSeriesAPI(0).getDataPoint(point).getDataLabel();
	}

	private static String text(LabelContext model, int point) throws Exception {
		return label(model, point).valueToBuffer(new FormatBuffer()).toString();
	}

	/** Of the pixels that differ between the images in the columns x0 to x1: the count, the lowest row, the leftmost column. */
	private static int[] changed(BufferedImage a, BufferedImage b, int x0, int x1) {
		// The lowest row starts at -1 and the leftmost column at x1. Rows run top down, so the
		// last change found sets the lowest row.
		int[] c = { 0, -1, x1 };
		for (int y = 0; y < a.getHeight(); y++)
			for (int x = x0; x < x1; x++)
				if ((a.getRGB(x, y) & 0xFFFFFF) != (b.getRGB(x, y) & 0xFFFFFF)) {
					c[0]++;
					c[1] = y;
					c[2] = Math.min(c[2], x);
				}
		return c;
	}

	@Test
	void valueLabelsAreDrawnAboveTheColumnsAndOutsideThePie() throws Exception {
		ChartObject chart = ChartWindowTest.chart(new Workbook2(), "A1:B3");
		LabelContext model = chart.getChart();
		model.getLegendAPI().setVisible(false);
		BufferedImage plain = draw(model);
		assertFalse(label(model, 0).isVisible());

		// Point 1's own label types override the series setting, so the two points read
		// differently.
		model.getSeriesAPI(0).getDataLabel().getFormat().setDataLabelType((short) 1);
		label(model, 1).getFormat().setDataLabelTypes(0x2 | 0x4);
		BufferedImage img = draw(model);
		assertEquals("10", text(model, 0));
		assertEquals("South, 20", text(model, 1));
		// outside the end: the taller (right) column's label sits higher; the labels' text is drawn
		int[] north = changed(plain, img, 0, 150), south = changed(plain, img, 150, 300);
		assertTrue(north[0] > 5 && south[0] > 5 && south[1] < north[1], north[1] + " " + south[1]);

		// a pie with the second slice's label, then the first's percent: the first slice starts at
		// 12 o'clock and runs clockwise, so its label is right of the centre
		model.getSeriesAPI(0).getDataLabel().getFormat().setDataLabelType((short) 0);
		((ChartObject.API) chart.getAPI()).setChartType((short) 6);
		BufferedImage pie = draw(model);
		// This drawing differs from the label-free pie only by the first slice's percent label.
		model.getSeriesAPI(0).getDataLabel().getFormat().setDataLabelType((short) 2);
		assertEquals("33%", text(model, 0));
		BufferedImage pie2 = draw(model);
		int[] first = changed(pie, pie2, 0, 300);
		assertTrue(first[0] > 5 && first[2] > 150, first[0] + " " + first[2]);
	}
}
