/*
 * Draws a chart facade into a small RGB image and reads pixels to show that format changes reach
 * the drawing. The tests cover the chart area's fill and line, number formats taken from cells or
 * set on axis and data labels, and the handling of non-positive points on a log scale. Each test
 * draws a baseline, changes one format or cell, then draws again. It compares single pixels or
 * whole pixel arrays.
 */
package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import R.ChartObject;
import R.ModelBounds;
import R.Workbook2;
import app.chart.label.ChartFacade;
import app.chart.label.LabelContext;
import app.chart.label.LabelFormat;
import app.graphics.ColorRef;
import app.graphics.DrawContext;

class ChartFormatTest {
	/**
	 * Each call renders into a fresh 200 by 100 image, so images kept from earlier calls stay
	 * unchanged for later comparison.
	 */
	private static BufferedImage draw(ChartFacade f) {
		BufferedImage img = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		f.getChartView().draw(new DrawContext(img.createGraphics(), null), 200, 100, 100);
		return img;
	}

	@Test
	void chartAreaFormatChangesTheDrawing() throws Exception {
		ChartFacade f = new ChartFacade(null, null);
		LabelContext model = (LabelContext) f.getChartView().getModel();
		LabelFormat area = model.getFormat();
		// Masking with 0xFFFFFF drops the alpha byte that getRGB returns. The centre pixel then
		// compares as plain white and the corner pixel (0, 0) as grey.
		assertEquals(0xFFFFFF, draw(f).getRGB(100, 50) & 0xFFFFFF);
		assertEquals(0x808080, draw(f).getRGB(0, 0) & 0xFFFFFF);
		area.fill().setForeColor(new ColorRef(0xFF0000, 0xFF0000));
		// With the line removed, the corner pixel shows the red fill instead of the grey it had
		// before.
		area.line().setNone();
		BufferedImage red = draw(f);
		assertEquals(0xFF0000, red.getRGB(100, 50) & 0xFFFFFF);
		assertEquals(0xFF0000, red.getRGB(0, 0) & 0xFFFFFF);
		assertTrue(area.fill().isSolid());
		// Going back to an automatic fill ends the red fore colour's effect, so the centre is
		// white again.
		area.fill().setAuto(true);
		assertEquals(0xFFFFFF, draw(f).getRGB(100, 50) & 0xFFFFFF);
	}

	/**
	 * Applies the custom format to the numeric cells B2:C4 that ChartWindowTest.chart writes.
	 */
	private static void cells(Workbook2 wb, String format) throws Exception {
		ModelBounds f = new ModelBounds(wb.getBook());
		f.setCustomFormat(format);
		wb.setCellFormat(f, 1, 1, 3, 2);
	}

	@Test
	void axisAndDataLabelsShowTheFormatOfTheirCellsOrTheirOwn() throws Exception {
		Workbook2 wb = new View().getBookModel();
		ChartObject chart = ChartWindowTest.chart(wb, "A1:C4");
		ChartFacade f = chart.getChartModel();
		LabelFormat labels = f.getDataLabelFormat(0);
		// The edited label format is handed back with setDataLabelFormat before drawing. The first
		// image shows the labels while the cells are still General.
		labels.setDataLabelType((short) 1);
		f.setDataLabelFormat(0, labels);
		BufferedImage general = draw(f);
		cells(wb, "#,##0.00");
		BufferedImage linked = draw(f);
		// Labels tied to their cells pick up the #,##0.00 cell format, so the drawing changes.
		assertTrue(!Arrays.equals(pixels(general), pixels(linked)));
		// labels with a format of their own show it whatever the cells hold
		cells(wb, "General");
		// With the cells back at General, the only source of #,##0.00 is the axis and label
		// formats set here.
		LabelFormat axis = f.getAxisFormat((short) 1, 0);
		axis.number().setCustomFormat("#,##0.00");
		f.setAxisFormat((short) 1, 0, axis);
		labels.number().setCustomFormat("#,##0.00");
		f.setDataLabelFormat(0, labels);
		// Identical pixels mean the labels show their own #,##0.00 although the cells say General.
		assertTrue(Arrays.equals(pixels(linked), pixels(draw(f))));
	}

	@Test
	void pointsAtOrBelowZeroAreLeftOffALogScale() throws Exception {
		Workbook2 wb = new View().getBookModel();
		ChartFacade f = ChartWindowTest.chart(wb, "A1:C4").getChartModel();
		f.setAxisScaleLogarithmic((short) 1, 0, true);
		// Cell B3 (South, Q1) is blanked to give the image with that point absent. Writing -5
		// there must yield exactly the same image, because a value at or below zero is left off a
		// log axis.
		wb.setEntry(2, 1, "");
		BufferedImage empty = draw(f);
		wb.setEntry(2, 1, "-5");
		assertTrue(Arrays.equals(pixels(empty), pixels(draw(f))));
	}

	/**
	 * Reads all pixels row by row into one array, using the width as the scan size, so that two
	 * drawings compare with Arrays.equals.
	 */
	private static int[] pixels(BufferedImage img) {
		return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
	}

}
