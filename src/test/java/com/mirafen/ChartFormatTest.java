package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import app.chart.label.ChartFacade;
import app.chart.label.LabelContext;
import app.graphics.DrawContext;

class ChartFormatTest {
	private static BufferedImage draw(ChartFacade f) {
		BufferedImage img = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		f.getChartView().draw(new DrawContext(img.createGraphics(), null), 200, 100, 100);
		return img;
	}

	@Test
	void chartAreaFormatChangesTheDrawing() throws Exception {
		ChartFacade f = new ChartFacade(null, null);
		LabelContext model = (LabelContext) f.getChartView().getModel();
		ChartFormat area = new ChartFormat(model.getFormat());
		assertEquals(0xFFFFFF, draw(f).getRGB(100, 50) & 0xFFFFFF);
		assertEquals(0x808080, draw(f).getRGB(0, 0) & 0xFFFFFF);
		area.setForeColor(0xFF0000);
		area.setLineNone();
		BufferedImage red = draw(f);
		assertEquals(0xFF0000, red.getRGB(100, 50) & 0xFFFFFF);
		assertEquals(0xFF0000, red.getRGB(0, 0) & 0xFFFFFF);
		assertTrue(area.isSolid() && area.isLineNone());
		area.setFillAuto(true);
		assertEquals(0xFFFFFF, draw(f).getRGB(100, 50) & 0xFFFFFF);
	}

	@Test
	void markerAndLabelSettingsAreChecked() throws Exception {
		ChartFormat fmt = new ChartFormat(new app.chart.label.LabelFormat());
		fmt.setMarkerStyle(ChartFormat.MarkerCircle);
		fmt.setMarkerSize(10);
		assertEquals(ChartFormat.MarkerCircle, fmt.getMarkerStyle());
		assertEquals(10, fmt.getMarkerSize());
		assertTrue(!fmt.isMarkerAuto());
		assertThrows(CellException.class, () -> fmt.setMarkerSize(100));
		assertThrows(CellException.class, () -> fmt.setMarkerStyle((short) 12));
		assertThrows(CellException.class, () -> fmt.setDataLabelPosition((short) 10));
		fmt.setLineWeight(ChartFormat.Medium);
		assertEquals(ChartFormat.Medium, fmt.getLineWeight());
		assertTrue(!fmt.isLineAuto());
	}
}
