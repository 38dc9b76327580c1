/*
 * Checks ChartPanel's drawing and its image encoders by encoding into byte streams and reading the
 * bytes back. The encoding is picked by a format string (png, png24, bmp, bmprle, epsimg224,
 * epsimg224rle) with a resolution pair. The tests compare drawn pixels with known fill colours,
 * parse the EPS run-length data by hand, compare a run-length BMP with a plain one pixel by pixel,
 * and check that an encode leaves the panel's later drawing unchanged.
 */
package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import R.ChartObject;
import R.Workbook2;
import app.graphics.ColorRef;
import app.graphics.DrawContext;

class ChartPanelTest {
	@Test
	void panelDrawsItsChartAndEncodesAnImage() throws Exception {
		ChartPanel panel = new ChartPanel();
		panel.setSize(200, 100);
		panel.getChartModel().getChartFormat().fill().setForeColor(new ColorRef(0x00FF00, 0x00FF00));
		panel.getChartModel().setChartFormat(panel.getChartModel().getChartFormat());
		BufferedImage img = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		assertTrue(panel.encodeDraw(new DrawContext(img.createGraphics(), null)));
		// getRGB returns ARGB, so the mask drops the alpha byte before comparing the centre pixel
		// with the green fill.
		assertEquals(0x00FF00, img.getRGB(100, 50) & 0xFFFFFF);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		panel.encode("png24", null, png, 96, 96);
		// A PNG file begins with the byte 0x89, so the first byte shows that png24 wrote a PNG.
		assertEquals((byte) 0x89, png.toByteArray()[0]);
	}

	@Test
	void eps24DeclaresTheRunLengthFilterOnlyForRunLengthData() throws Exception {
		ChartPanel panel = new ChartPanel();
		panel.setSize(50, 20);
		ByteArrayOutputStream plain = new ByteArrayOutputStream(), rle = new ByteArrayOutputStream();
		panel.encode("epsimg224", null, plain, 96, 96);
		panel.encode("epsimg224rle", null, rle, 96, 96);
		assertTrue(plain.toString("ISO-8859-1").contains("colorimage"));
		// Only the rle format may name the run-length filter in its decode chain.
		assertTrue(!plain.toString("ISO-8859-1").contains("RunLengthDecode"));
		assertTrue(rle.toString("ISO-8859-1").contains("/ASCII85Decode filter /RunLengthDecode filter redstring"));
	}

	@Test
	void eps24RunLengthDataEndWithTheSingleEndOfDataByte() throws Exception {
		ChartPanel panel = new ChartPanel();
		panel.setSize(50, 20);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		panel.encode("epsimg224rle", null, out, 96, 96);
		String eps = out.toString("ISO-8859-1");
		int decoded = 0;
		// each channel row is its own ASCII85 stream; this writer spells a last partial group with five characters too
		for (String a85 : eps.substring(eps.indexOf("colorimage\n") + 11, eps.lastIndexOf("~>")).replace("\n", "").split("~>")) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			for (int i = 0; i < a85.length();) {
				long v = 0;
				// A 'z' is one character for four zero bytes; any other group is five base-85
				// digits, each offset by 33.
				if (a85.charAt(i) == 'z')
					i++;
				else
					for (int k = 0; k < 5; k++)
						v = v * 85 + a85.charAt(i++) - 33;
				for (int k = 24; k >= 0; k -= 8)
					bytes.write((int) (v >> k));
			}
			byte[] d = bytes.toByteArray();
			int i = 0;
			// A length byte n from 0 to 127 copies the next n+1 bytes; a negative byte repeats the
			// next byte 1-n times (0xFE, which is -2, gives 3 copies); 128 ends the data.
			while (i < d.length && d[i] != (byte) 128)
				if (d[i] >= 0) {
					decoded += d[i] + 1;
					i += d[i] + 2;
				} else {
					decoded += 1 - d[i];
					i += 2;
				}
			assertTrue(i < d.length, "the run-length data end with the end-of-data byte 128");
		}
		// Every channel byte must be counted exactly once: 50 by 20 pixels times three channels is
		// 3000.
		assertEquals(50 * 20 * 3, decoded);
	}

	@Test
	void rleBmpOfARowOf257AlternatingPixelsReadsAsThePlainBmp() throws Exception {
		// 129 equal columns a pixel wide with a pixel between them: a row of 257 pixels, no two neighbours equal
		Workbook2 wb = new Workbook2();
		for (int r = 0; r < 129; r++)
			wb.setEntry(r, 0, "1");
		ChartObject chart = (ChartObject) wb.addObject(GRObject.eChart, 0, 0, 300, 100).getShapeImpl();
		((ChartObject.API) chart.getAPI()).setLinkRange("A1:A129", false);
		chart.getChart().getLegendAPI().setVisible(false);
		ChartPanel panel = new ChartPanel(chart.getChart(), chart.getChart().getGroup());
		panel.getChartModel().setAxisVisible((short) 0, 0, false);
		panel.getChartModel().setAxisVisible((short) 1, 0, false);
		panel.getChartModel().setBarGapRatio(100);
		panel.setSize(274, 60);
		ByteArrayOutputStream plain = new ByteArrayOutputStream(), rle = new ByteArrayOutputStream();
		panel.encode("bmp", null, plain, 72, 72);
		panel.encode("bmprle", null, rle, 72, 72);
		BufferedImage a = ImageIO.read(new ByteArrayInputStream(plain.toByteArray()));
		BufferedImage b = ImageIO.read(new ByteArrayInputStream(rle.toByteArray()));
		// ImageIO reads both files back, and every pixel of the run-length BMP must match the
		// plain BMP.
		assertArrayEquals(a.getRGB(0, 0, 274, 60, null, 0, 274), b.getRGB(0, 0, 274, 60, null, 0, 274));
	}

	@Test
	void a256ColorPngOfALargeAntialiasedPieKeepsItsBackgroundColor() throws Exception {
		// the background's some 970,000 pixels merge with a near edge colour: channel times frequency passes int range
		ChartObject chart = ChartWindowTest.chart(new Workbook2(), "A1:C4");
		ChartPanel panel = new ChartPanel(chart.getChart(), chart.getChart().getGroup());
		panel.getChartModel().setChartType((short) 6);
		panel.getChartModel().getChartFormat().fill().setForeColor(new ColorRef(0xF0F0E0, 0xF0F0E0));
		panel.getChartModel().setChartFormat(panel.getChartModel().getChartFormat());
		panel.setSize(2000, 600);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		panel.encode("png", null, png, 72, 72);
		// Pixel (5, 5) lies in the background, which the 256-colour output must keep at the exact
		// fill colour.
		assertEquals(0xF0F0E0, ImageIO.read(new ByteArrayInputStream(png.toByteArray())).getRGB(5, 5) & 0xFFFFFF);
	}

	@Test
	void aPanelAtScale50DrawsTheSameAfterAnEncode() throws Exception {
		ChartObject chart = ChartWindowTest.chart(new Workbook2(), "A1:C4");
		ChartPanel panel = new ChartPanel(chart.getChart(), chart.getChart().getGroup());
		panel.setSize(300, 200);
		panel.setViewScale(50);
		BufferedImage before = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		BufferedImage after = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		panel.encodeDraw(new DrawContext(before.createGraphics(), null));
		// This encode at 96 dpi must not change what the panel draws afterwards at its own scale
		// of 50.
		panel.encode("png24", null, new ByteArrayOutputStream(), 96, 96);
		panel.encodeDraw(new DrawContext(after.createGraphics(), null));
		assertArrayEquals(before.getRGB(0, 0, 300, 200, null, 0, 300), after.getRGB(0, 0, 300, 200, null, 0, 300));
	}
}
