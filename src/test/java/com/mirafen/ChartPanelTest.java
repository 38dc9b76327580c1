package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

import app.graphics.ColorRef;
import app.graphics.DrawContext;

class ChartPanelTest {
	@Test
	void panelDrawsItsChartAndEncodesAnImage() throws Exception {
		ChartPanel panel = new ChartPanel();
		panel.setSize(200, 100);
		panel.getChartModel().getChartFormat().fill().setForeColor(new ColorRef(0x00FF00, 0x00FF00));
		// The format read from the model changes nothing until it is set back.
		panel.getChartModel().setChartFormat(panel.getChartModel().getChartFormat());
		BufferedImage img = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		// encodeDraw reports true once it has drawn the chart into the context.
		assertTrue(panel.encodeDraw(new DrawContext(img.createGraphics(), null)));
		assertEquals(0x00FF00, img.getRGB(100, 50) & 0xFFFFFF);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		panel.encode("png24", null, png, 96, 96);
		// A PNG file always begins with the byte 0x89.
		assertEquals((byte) 0x89, png.toByteArray()[0]);
	}

	@Test
	void eps24DeclaresTheRunLengthFilterOnlyForRunLengthData() throws Exception {
		ChartPanel panel = new ChartPanel();
		panel.setSize(50, 20);
		ByteArrayOutputStream plain = new ByteArrayOutputStream(), rle = new ByteArrayOutputStream();
		// Both formats are written from the same panel; only the name differs by the rle ending.
		panel.encode("epsimg224", null, plain, 96, 96);
		panel.encode("epsimg224rle", null, rle, 96, 96);
		// ISO-8859-1 maps each byte to one character, so the PostScript text can be searched even
		// among binary data.
		assertTrue(plain.toString("ISO-8859-1").contains("colorimage"));
		assertTrue(!plain.toString("ISO-8859-1").contains("RunLengthDecode"));
		assertTrue(rle.toString("ISO-8859-1").contains("/ASCII85Decode filter /RunLengthDecode filter redstring"));
	}
}
