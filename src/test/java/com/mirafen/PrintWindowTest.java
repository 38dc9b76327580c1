/*
 * Prints a workbook through a PrinterJob subclass that draws each page into an image. Bands of
 * pixel rows are then compared between prints to show that headings, header and footer codes, a
 * chart, and a chart sheet's own page setup change the page or leave it as it was. The print
 * helper runs filePrint on the event thread with that job and requires exactly one page.
 */
package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import R.ChartObject;
import R.Workbook2;

/** Sheets and chart sheets of the start's window printed into images. Runs under Xvfb. */
class PrintWindowTest {
	/** A printer job that prints each page into an image of letter paper at 72 dpi (turned for a landscape page). */
	static final class ImageJob extends PrinterJob {
		/**
		 * Holds the images of the pages the printable reported as existing, in print order.
		 */
		final List<BufferedImage> pages = new ArrayList<>();
		private Pageable m_pageable;
		private Printable m_printable;
		/**
		 * Used only when no Pageable is set; it starts as a default PageFormat.
		 */
		private PageFormat m_format = new PageFormat();

		public void setPrintable(Printable p) { m_printable = p; }
		public void setPrintable(Printable p, PageFormat f) { m_printable = p; m_format = f; }
		public void setPageable(Pageable p) { m_pageable = p; }
		public boolean printDialog() { return true; }
		public PageFormat pageDialog(PageFormat f) { return f; }
		public PageFormat defaultPage(PageFormat f) { return (PageFormat) f.clone(); }
		public PageFormat validatePage(PageFormat f) { return f; }
		public void setCopies(int copies) { }
		public int getCopies() { return 1; }
		public String getUserName() { return ""; }
		public void setJobName(String name) { }
		public String getJobName() { return ""; }
		public void cancel() { }
		public boolean isCancelled() { return false; }

		public void print() throws PrinterException {
			// With a Pageable, the page count comes from it, and a negative count lets the loop
			// run until a page is refused. Without one, the single Printable prints one page in
			// m_format.
			int count = m_pageable != null ? m_pageable.getNumberOfPages() : 1;
			for (int i = 0; count < 0 || i < count; i++) {
				PageFormat f = m_pageable != null ? m_pageable.getPageFormat(i) : m_format;
				boolean landscape = f.getOrientation() == PageFormat.LANDSCAPE;
				// Letter paper is 612 by 792 points, and at 72 dpi a point is a pixel. A landscape
				// page swaps width and height.
				BufferedImage img = new BufferedImage(landscape ? 792 : 612, landscape ? 612 : 792, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = img.createGraphics();
				g.setColor(Color.WHITE);
				// Filling a 792 square whitens the image in either orientation.
				g.fillRect(0, 0, 792, 792);
				Printable p = m_pageable != null ? m_pageable.getPrintable(i) : m_printable;
				// The first page not reported as PAGE_EXISTS ends the job, and its image is
				// dropped.
				if (p.print(g, f, i) != Printable.PAGE_EXISTS)
					return;
				pages.add(img);
			}
		}
	}

	private static BufferedImage print(Workbook2 wb) throws Exception {
		ImageJob job = new ImageJob();
		WindowTests.onEdt(() -> {
			wb.filePrint(false, job);
			return null;
		});
		assertEquals(1, job.pages.size());
		return job.pages.get(0);
	}

	/**
	 * Returns the pixels of rows y0 up to but not including y1, across the full width, row after
	 * row.
	 */
	private static int[] band(BufferedImage img, int y0, int y1) {
		return img.getRGB(0, y0, img.getWidth(), y1 - y0, null, 0, img.getWidth());
	}

	@Test
	void pagesShowHeadingsChartsAndHeaderCodes() throws Exception {
		View view = WindowTests.start();
		Workbook2 wb = view.getBookModel();
		ChartObject chart = WindowTests.onEdt(() -> ChartWindowTest.chart(wb, "A1:C4"));
		BufferedImage plain = print(wb);
		// The chart made from A1:C4 is expected on the page as more than 300 pixels of this
		// colour.
		assertTrue(WindowTests.count(plain, 0xED7D31) > 300);
		wb.setPrintRowHeading(true);
		wb.setPrintColHeading(true);
		// Turning on row and column headings must change rows 40 to 400 of the page.
		assertFalse(Arrays.equals(band(plain, 40, 400), band(print(wb), 40, 400)));
		wb.setPrintHeader("&\"Serif,Bold\"&14Report &A");
		BufferedImage coded = print(wb);
		wb.setPrintHeader("&\"Serif,Bold\"&14Report Sheet1");
		// A header using &A must print the same as one spelling out "Sheet1", so the code is
		// replaced by the sheet's name before drawing.
		assertTrue(Arrays.equals(band(coded, 0, 50), band(print(wb), 0, 50)));
		wb.setPrintFooter("&D");
		// &D in the footer must change the bottom band, rows 720 to 792.
		assertFalse(Arrays.equals(band(coded, 720, 792), band(print(wb), 720, 792)));
		// a chart sheet prints its chart with the job given, and without a printer fails as a sheet does
		WindowTests.onEdt(() -> {
			wb.setChartLocation(chart, 0, true, "Chart1");
			return null;
		});
		// On its chart sheet the chart is expected to cover more of the page: over 1000 pixels of
		// that colour.
		assertTrue(WindowTests.count(print(wb), 0xED7D31) > 1000);
		// with its own page setup: landscape, and its header
		wb.setPrintLandscape(true);
		wb.setPrintHeader("");
		BufferedImage bare = print(wb);
		wb.setPrintHeader("&CChart &A");
		BufferedImage headed = print(wb);
		wb.setPrintHeader("&CChart Chart1");
		// Landscape gives a 792-wide image, and &A on the chart sheet must print as "Chart1".
		assertTrue(bare.getWidth() == 792 && Arrays.equals(band(headed, 0, 50), band(print(wb), 0, 50)));
		assertFalse(Arrays.equals(band(bare, 0, 50), band(headed, 0, 50)));
		// one page whatever its scale, breaks or area
		int[] page = band(print(wb), 0, 612);
		wb.setPrintScale(200);
		wb.addRowPageBreak(10);
		wb.setPrintArea("A1:B2");
		// Rows 0 to 612 are the whole landscape page, so scale, a row break and a print area must
		// leave every pixel of the chart sheet's page unchanged.
		assertTrue(Arrays.equals(page, band(print(wb), 0, 612)));
		assertThrows(CellException.class, () -> wb.filePrint(false, null));
	}
}
