package com.mirafen;

import app.graphics.DrawContext;

import app.props.ColorCollector;

import R.SheetPainter;
import R.SheetView;

import java.awt.Color;
import java.awt.Graphics;
import java.io.OutputStream;

/**
 * A range of cells of the view's active sheet as an image: the cells with their fills, borders,
 * grid (when the sheet shows it) and text, as the sheet painter draws them, without headers.
 */
public class RangeImage implements ChartDrawer
{
	private final View m_view;
	private final int m_row1, m_col1, m_row2, m_col2;
	private SheetPainter m_painter;
	private int[] m_rows, m_rowEdges, m_cols, m_colEdges;

	public RangeImage(View view, int row1, int col1, int row2, int col2)
	{
		m_view = view;
		m_row1 = row1;
		m_col1 = col1;
		m_row2 = row2;
		m_col2 = col2;
		layout(96);
	}

	/** The rows and columns shown and their pixel edges at the resolution. */
	private void layout(int res)
	{
		SheetView sv = m_view.getBookModel().getSSView();
		m_painter = new SheetPainter(sv, sv.getSheetViewInfo().getScale() * res / 96);
		int[][] r = edges(m_row1, m_row2, true), c = edges(m_col1, m_col2, false);
		m_rows = r[0];
		m_rowEdges = r[1];
		m_cols = c[0];
		m_colEdges = c[1];
	}

	private int[][] edges(int first, int last, boolean bRows)
	{
		int[] items = new int[last - first + 1], edges = new int[items.length + 1];
		int n = 0;
		for (int i = first; i <= last; i++)
		{
			int px = bRows ? m_painter.rowToPixels(i) : m_painter.colToPixels(i);
			if (px > 0)
			{
				items[n] = i;
				edges[n + 1] = edges[n] + px;
				n++;
			}
		}
		return new int[][] { java.util.Arrays.copyOf(items, n), java.util.Arrays.copyOf(edges, n + 1) };
	}

	public int getWidth()
	{
		return m_colEdges[m_cols.length];
	}

	public int getHeight()
	{
		return m_rowEdges[m_rows.length];
	}

	/**
	 * Cell fills are painted straight on the graphics, so a color collector would miss them:
	 * with one, false is returned and the colors are counted from the pixels instead.
	 */
	@Override
	public boolean encodeDraw(DrawContext dc)
	{
		if (dc instanceof ColorCollector)
			return false;
		m_painter.paintCells(dc, m_rows, m_rowEdges, m_cols, m_colEdges,
			m_view.getBookModel().getSSView().getSheetViewInfo().isShowGridLines());
		return true;
	}

	@Override
	public boolean encodeDraw(Graphics g)
	{
		return encodeDraw(new DrawContext(g, m_view.getAdapter()));
	}

	/**
	 * Writes the image in the format ("png", "gif", "bmp", "raw", "epsimg2", ...; with "24" in
	 * all colors, else in at most 256 or in the palette given; "TRANSPARENT" makes the background
	 * (255, 255, 254) transparent); a resolution above 0 scales the cells to it.
	 */
	@Override
	public int[] encode(String format, int[] returnPalette, OutputStream stream, int reshoriz, int resvert) throws Exception
	{
		m_view.getLock();
		try
		{
			layout(reshoriz > 0 ? reshoriz : 96);
			ImageExporter ie = new ImageExporter();
			ie.setImageDrawer(this);
			format = format.toUpperCase();
			if (format.contains("24"))
				ie.useAllColors();
			else if (returnPalette != null)
				ie.setPalette(returnPalette);
			else
				ie.setOptimizedPalette(256);
			if (format.contains("TRANSPARENT"))
			{
				ie.setBackgroundColor(new Color(255, 255, 254));
			}
			format = format.replace("24", "").replace("TRANSPARENT", "");
			ie.encode(m_view.getAdapter(), getWidth(), getHeight(), reshoriz, resvert, format, stream);
			return ie.getPalette();
		}
		finally
		{
			m_view.releaseLock();
		}
	}
}
