package com.mirafen;

import app.chart.label.LabelContext;

import app.graphics.DrawContext;

import java.awt.Graphics;
import java.io.OutputStream;

/**
 * What an ImageExporter renders: a chart panel, or a range of cells. It draws itself on a draw
 * context (false when it cannot, for instance when it cannot count its colors through a
 * collector) or on plain graphics, and encodes itself in an image format.
 */
public interface ChartDrawer
{
	/** The chart panel of a chart at the size given. */
	static ChartDrawer create(LabelContext chart, int width, int height)
	{
		// The panel uses the chart's group. Its size is set before it is returned, so encoding
		// draws at width by height.
		ChartPanel panel = new ChartPanel(chart, chart.getGroup());
		panel.setSize(width, height);
		return panel;
	}

	boolean encodeDraw(DrawContext dc);

	boolean encodeDraw(Graphics g);

	/**
	 * Writes the image in the format ("png", "gif", "bmp", ...; "24", "PACK", "RLE" and
	 * "TRANSPARENT" add options) at the resolution given; returns the palette used.
	 */
	int[] encode(String format, int[] returnPalette, OutputStream stream, int reshoriz, int resvert) throws Exception;
}
