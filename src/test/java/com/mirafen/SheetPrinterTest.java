package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import R.Workbook2;

/**
 * Printing a sheet from the window's view: the page count of a print area at a scale or fitted,
 * and the pages drawn into images by a printer job.
 */
class SheetPrinterTest
{
	private final View view = new View();
	private final Workbook2 m = view.getBookModel();

	/**
	 * Each call prints again, so the page count reflects the settings in force at that moment.
	 */
	private List<BufferedImage> job() throws CellException
	{
		PrintWindowTest.ImageJob job = new PrintWindowTest.ImageJob();
		m.filePrint(false, job);
		return job.pages;
	}

	/** Dark pixels in the rectangle of the page image. */
	private static int ink(BufferedImage img, int x, int y, int w, int h)
	{
		int n = 0;
		for (int i = x; i < x + w; i++)
			for (int j = y; j < y + h; j++)
				n += (img.getRGB(i, j) & 0xff) < 128 ? 1 : 0;
		return n;
	}

	@Test
	void countsAndDrawsThePagesOfThePrintArea() throws Exception
	{
		for (int r = 0; r < 120; r++)
			m.setText(r, 0, "Row " + (r + 1));
		// A cell outside the print area, which must add no page.
		m.setText(0, 20, "outside");
		m.setPrintArea("$A$1:$C$120");
		m.setPrintHeader("&CPage &P of &N");
		m.setText(0, 1, "Title");
		m.setPrintTitles("$1:$1");
		assertEquals("$A$1:$C$120", m.getPrintArea());
		// 13 pt rows on a letter page with 1 inch margins: 48 rows a page below the title row.
		List<BufferedImage> pages = job();
		assertEquals(3, pages.size());
		BufferedImage img = pages.get(2);
		// Page 3 holds the title row, then rows 97 to 120, and a header above them.
		assertTrue(ink(img, 102, 72, 48, 13) > 10);
		// The data is in column A only, so column B is blank in the row under the title.
		assertEquals(0, ink(img, 102, 85, 48, 13));
		assertTrue(ink(img, 54, 85, 48, 13) > 10);
		// Starting one row below the 25 printed rows (the title and rows 97 to 120), the page is
		// blank.
		assertEquals(0, ink(img, 54, 72 + 26 * 13, 400, 200));
		// Where the centred header is drawn, above the top margin.
		assertTrue(ink(img, 250, 36, 110, 14) > 10);

		// Fitted to one page across and one down, all 120 rows print on a single page.
		m.setPrintScale(100, true, 1, 1);
		assertEquals(1, job().size());
		m.setPrintScale(50);
		m.setPrintScaleFitToPage(false);
		assertEquals(2, job().size());
		// A manual break before row 11 starts a page: rows 1-10, 11-117, 118-120.
		m.addRowPageBreak(10);
		assertEquals(3, job().size());
	}

	@Test
	void pagesWithNothingOnThemAreNotPrinted() throws Exception
	{
		for (int r = 0; r < 100; r++)
		{
			m.setNumber(r, 0, r);
			m.setNumber(r, 1, r);
		}
		m.setText(0, 12, "M1");
		// three bands of rows down and two across, of which the M column below row 1 is empty
		List<BufferedImage> pages = job();
		assertEquals(4, pages.size());
		assertTrue(ink(pages.get(3), 54, 72, 100, 13) > 10);
	}

	@Test
	void aBookPrintsTheFileItWasLastWrittenToAndANewOneNone() throws Exception
	{
		for (String name : new String[] { "target/read.xlsx", "target/read.xls" })
		{
			m.setText(0, 0, "x");
			if (name.endsWith("x"))
			{
				m.writeXLSX(name);
				m.readXLSX(name);
			}
			else
			{
				m.write(name, (short) 11);
				m.read(name);
			}
			// With &Z&F the header should print the absolute path of the file just read, so it is
			// compared with a header that spells out that path.
			m.setPrintHeader("&L&Z&F");
			BufferedImage read = job().get(0);
			m.setPrintHeader("&L" + new File(name).getAbsolutePath());
			assertTrue(ink(read, 0, 0, 612, 60) > 10 && Arrays.equals(read.getRGB(0, 0, 612, 60, null, 0, 612), job().get(0).getRGB(0, 0, 612, 60, null, 0, 612)), name);
		}
		// The ".." in this path must not show up in the header, which is compared with the plain
		// absolute path.
		m.write("target/../target/written.xls", (short) 11);
		m.setPrintHeader("&L&Z&F");
		BufferedImage coded = job().get(0);
		m.setPrintHeader("&L" + new File("target/written.xls").getAbsolutePath());
		assertTrue(Arrays.equals(coded.getRGB(0, 0, 612, 60, null, 0, 612), job().get(0).getRGB(0, 0, 612, 60, null, 0, 612)));
		// A new book has no file, so &Z&F prints nothing.
		m.initWorkbook();
		m.setText(0, 0, "x");
		m.setPrintHeader("&L&Z&F");
		assertEquals(0, ink(job().get(0), 0, 0, 612, 60));
	}
}
