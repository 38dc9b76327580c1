/*
 * Tests charts that ChartWindowTest.chart places on a Workbook2. It covers how series and
 * categories are read from the linked range and follow inserted rows and renamed sheets. It also
 * covers how chart types, per-point formats, log scales, titles and title colours appear in drawn
 * pixels. Further tests cover moving a chart to and from a chart sheet, refusing invalid type and
 * axis settings, and copy and paste keeping axis settings. Drawings are compared by counting
 * series colours in regions, or by comparing whole 400 by 260 pixel arrays.
 */
package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import R.ChartException;
import R.ChartObject;
import R.Workbook2;
import app.chart.label.ChartFacade;
import app.chart.label.LabelContext;
import app.chart.label.LabelFormat;
import app.graphics.ColorRef;
import app.graphics.DrawContext;

class ChartJobsTest {
	@Test
	void chartOverRangeReadsSeries() throws CellException {
		Workbook2 wb = new Workbook2();
		ChartObject chart = ChartWindowTest.chart(wb, "A1:C4");
		wb.setEntry(3, 2, ""); // West has no Q2
		ChartObject.API api = (ChartObject.API) chart.getAPI();
		LabelContext model = chart.getChart();
		// With the first link, each value column after A is one series (Q1, Q2), categories come
		// from A2:A4, and names come from row 1. The blanked C4 reads as NaN.
		assertEquals(2, model.getSeriesCount());
		assertEquals("=Sheet1!$B$2:$B$4", api.getSeriesYValueFormula(0));
		assertEquals("=Sheet1!$A$2:$A$4", api.getCategoryFormula());
		assertEquals("Q2", model.getSeriesAPI(1).getName());
		double[] q2 = model.getSeriesAPI(1).getValues();
		assertArrayEquals(new double[] { 40, 30 }, new double[] { q2[0], q2[1] });
		assertTrue(Double.isNaN(q2[2]));
		// Relinking with true makes the rows the series: North, South and West give three series,
		// the last named West.
		api.setLinkRange("A1:C4", true);
		assertEquals(3, model.getSeriesCount());
		assertEquals("West", model.getSeriesAPI(2).getName());
		// A formula that names a sheet not in the book is refused with a ChartException.
		assertThrows(ChartException.class, () -> api.setSeriesYValueFormula(0, "Nope!A1"));
	}

	@Test
	void seriesFollowRangeEditsAndSheetRenames() throws CellException {
		Workbook2 wb = new Workbook2();
		ChartObject chart = ChartWindowTest.chart(wb, "A1:C4");
		ChartObject.API api = (ChartObject.API) chart.getAPI();
		// Inserting rows 0 to 1 moves the data down by two. Q2's values move from C2:C4 to C4:C6,
		// and the first of them still reads 40.
		wb.insertRange(0, 0, 1, 0, (short) 4);
		assertEquals("=Sheet1!$C$4:$C$6", api.getSeriesYValueFormula(1));
		assertEquals(40, chart.getChart().getSeriesAPI(1).getValues()[0]);
		// Renaming the sheet rewrites the sheet name inside the series formulas, while names and
		// values stay the same.
		wb.setSheetName(0, "Data");
		assertEquals("=Data!$A$4:$A$6", api.getCategoryFormula());
		assertEquals("Q2", chart.getChart().getSeriesAPI(1).getName());
		assertEquals(40, chart.getChart().getSeriesAPI(1).getValues()[0]);
	}

	/**
	 * same() reads exactly 400 by 260 pixels, so every image it compares must come from this
	 * helper.
	 */
	private static BufferedImage draw(ChartObject chart) {
		BufferedImage img = new BufferedImage(400, 260, BufferedImage.TYPE_INT_RGB);
		chart.draw(new DrawContext(img.createGraphics(), null), 400, 260);
		return img;
	}

	private static boolean same(BufferedImage a, BufferedImage b) {
		return Arrays.equals(a.getRGB(0, 0, 400, 260, null, 0, 400), b.getRGB(0, 0, 400, 260, null, 0, 400));
	}

	@Test
	void chartTypesAreDrawnAsTheirType() throws CellException {
		Workbook2 wb = new Workbook2();
		ChartObject chart = ChartWindowTest.chart(wb, "A1:C4");
		ChartObject.API api = (ChartObject.API) chart.getAPI();
		// Cells D2:D4 get the X values 1, 2 and 8 used by the scatter series below.
		wb.setEntry(1, 3, "1");
		wb.setEntry(2, 3, "2");
		wb.setEntry(3, 3, "8");
		chart.getChart().getLegendAPI().setVisible(false);
		// scatter: the points stand at their X values 1, 2 and 8, not evenly
		api.setChartType((short) 8);
		api.setSeriesXValueFormula(0, "D2:D4");
		BufferedImage img = draw(chart);
		// A pixel column with any first-series blue starts a new point only when it lies more than
		// 21 pixels to the right of the last recorded start, so each marker counts once. With X
		// values 1, 2 and 8, the gap from the second point to the third must exceed four times the
		// gap from the first to the second.
		List<Integer> xs = new ArrayList<>();
		for (int x = 0; x < 400; x++)
			if (WindowTests.count(img.getSubimage(x, 0, 1, 260), 0x4472C4) > 0 && (xs.isEmpty() || xs.get(xs.size() - 1) < x - 1 - 20))
				xs.add(x);
		assertEquals(3, xs.size(), xs.toString());
		assertTrue(xs.get(2) - xs.get(1) > 4 * (xs.get(1) - xs.get(0)), xs.toString());
		// area is not step area; a combination plots its series; a stock chart has its high-low lines
		api.setChartType((short) 2);
		BufferedImage area = draw(chart);
		api.setChartType((short) 3);
		assertFalse(same(area, draw(chart)));
		api.setChartType((short) 5);
		// The orange second series must still cover more than 300 pixels in this type.
		assertTrue(WindowTests.count(draw(chart), 0xED7D31) > 300);
		api.setChartType((short) 11);
		// The inner region, x from 40 to 399 and y from 40 to 229, must contain more than 20 black
		// pixels of drawn lines.
		assertTrue(WindowTests.count(draw(chart).getSubimage(40, 40, 360, 190), 0) > 20);
		// a log scale, axis titles and the title's own colour change the drawing
		api.setChartType((short) 0);
		BufferedImage linear = draw(chart);
		chart.getChartModel().setAxisScaleLogarithmic((short) 1, 0, true);
		assertFalse(same(linear, draw(chart)));
		api.setAxisTitle((short) 1, 0, "Value");
		// The axis title is sought as black text in the 20-pixel strip at the left edge, rows 60
		// to 199.
		assertTrue(WindowTests.count(draw(chart).getSubimage(0, 60, 20, 140), 0) > 20);
		api.setTitle("Sales");
		// The title format is edited as a copy and written back. Red pixels in the top 60 rows
		// then show the title's own colour.
		LabelFormat title = chart.getChartModel().getChartTitleFormat();
		title.font().setColor(new ColorRef(0xFF0000, 0xFF0000));
		chart.getChartModel().setChartTitleFormat(title);
		assertTrue(WindowTests.count(draw(chart).getSubimage(0, 0, 400, 60), 0xFF0000) > 20);
	}

	@Test
	void dataPointFormatIsThePointsOwn() throws CellException {
		ChartObject chart = ChartWindowTest.chart(new Workbook2(), "A1:C4");
		ChartFacade f = chart.getChartModel();
		LabelFormat point = f.getDataPointFormat(0, 1);
		point.fill().setForeColor(new ColorRef(0x00FF00, 0x00FF00));
		// Until setDataPointFormat is called, the edited copy has no effect and no green is drawn.
		assertTrue(WindowTests.count(draw(chart), 0x00FF00) == 0);
		f.setDataPointFormat(0, 1, point);
		BufferedImage img = draw(chart);
		// Only point 1 of series 0 turns green; the other points keep the series blue, so both
		// colours appear.
		assertTrue(WindowTests.count(img, 0x00FF00) > 100 && WindowTests.count(img, 0x4472C4) > 100);
	}

	@Test
	void chartSheetChartMovedToItsOwnOrAMissingSheetStays() throws CellException {
		Workbook2 wb = new Workbook2();
		wb.setChartLocation(ChartWindowTest.chart(wb, "A1:C4"), 0, true, "Chart1");
		ChartObject chart = (ChartObject) wb.getFirstObject().getShapeImpl();
		// Sheet 0 is already the chart's own chart sheet, and sheet 9 does not exist, so the
		// second move throws. Afterwards the book still has two sheets and the chart stays on
		// Chart1.
		wb.setChartLocation(chart, 0, false, null);
		assertThrows(CellException.class, () -> wb.setChartLocation(chart, 9, false, null));
		assertEquals(2, wb.getNumSheets());
		assertEquals("Chart1", wb.getSheetName(0));
		assertEquals(chart, chart.m_sheet.getChartSheetFcChartImpl());
	}

	@Test
	void invalidTypeAndAxisSettingsAreRefused() throws CellException {
		ChartFacade f = new ChartFacade(null, null);
		f.setChartType((short) 4);
		assertEquals(4, f.getChartType());
		// Each refused setting throws CellException and leaves earlier settings intact, as the
		// final check of type 4 shows. The refused settings are type 12, the range 10 to 5, a
		// major unit of 0, axis index 1 before it exists, a third value axis and legend placement
		// 7.
		assertThrows(CellException.class, () -> f.setChartType((short) 12));
		assertThrows(CellException.class, () -> f.setAxisScaleValueRange((short) 1, 0, 10, 5));
		assertThrows(CellException.class, () -> f.setAxisScaleMajorUnit((short) 1, 0, 0));
		assertThrows(CellException.class, () -> f.setAxisVisible((short) 1, 1, false));
		// Once there are two value axes, index 1 exists and its visibility can be set.
		f.setYAxisCount(2);
		f.setAxisVisible((short) 1, 1, false);
		assertThrows(CellException.class, () -> f.setYAxisCount(3));
		assertThrows(CellException.class, () -> f.setLegendPlacement((short) 7));
		assertEquals(4, f.getChartType());
	}

	/**
	 * Selects object 0, then copies and pastes it. The pasted chart is taken as object 1, so the
	 * book must hold only the original chart beforehand.
	 */
	private static ChartObject copyAndPaste(Workbook2 wb) throws Exception {
		wb.setSelection(wb.getObject(0));
		wb.editCopy();
		wb.editPaste();
		return (ChartObject) wb.getObject(1).getShapeImpl();
	}

	@Test
	void chartThatHadASecondValueAxisIsCopied() throws Exception {
		Workbook2 wb = new View().getBookModel();
		ChartFacade f = ChartWindowTest.chart(wb, "A1:C4").getChartModel();
		// Adding and then removing a second value axis must leave the copy with one axis.
		f.setYAxisCount(2);
		f.setYAxisCount(1);
		assertEquals(1, copyAndPaste(wb).getChartModel().getYAxisCount());
	}

	@Test
	void copiedChartKeepsItsMinorTicks() throws Exception {
		Workbook2 wb = new View().getBookModel();
		// Minor tick style 2 is written straight into the field of axis (1, 0), and the pasted
		// chart must carry the same style.
		ChartWindowTest.chart(wb, "A1:C4").getChart().getPlot().getAxisImpl((short) 1, 0).m_minorTick.m_sStyle = 2;
		assertEquals(2, copyAndPaste(wb).getChart().getPlot().getAxisImpl((short) 1, 0).m_minorTick.getStyle());
	}

	@Test
	void chartDrawnIntoImageShowsSeriesColour() throws CellException {
		ChartObject chart = ChartWindowTest.chart(new Workbook2(), "A1:C4");
		BufferedImage img = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		chart.draw(new DrawContext(img.createGraphics(), null), 300, 200);
		int first = WindowTests.count(img, 0x4472C4), second = WindowTests.count(img, 0xED7D31);
		assertTrue(first > 200 && second > 200, first + " " + second);
		// Q2 (40) is drawn taller than Q1 (10) for North: more orange than blue pixels.
		assertTrue(second > first);
		chart.getChart().getLegendAPI().setVisible(false);
		((ChartObject.API) chart.getAPI()).setChartType((short) 6);
		BufferedImage pie = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		chart.draw(new DrawContext(pie.createGraphics(), null), 300, 200);
		// After type 6 is set with the legend hidden, the centre pixel must differ from the
		// earlier column drawing.
		assertNotEquals(img.getRGB(150, 100), 0xFFFFFFFF & pie.getRGB(150, 100) | 0);
	}
}
