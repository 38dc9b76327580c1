/*
 * Checks, for both an Excel 97 .xls and an .xlsx, that starting the window with a file path loads
 * that book. Each pass writes a temporary book with POI, starts the window on it, queries the
 * model, then disposes the window before the next pass.
 */
package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import javax.swing.SwingUtilities;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

/**
 * The start opens the .xls or .xlsx file named on its command line: the window's book holds its
 * sheets, values and formulas. Runs under Xvfb.
 */
class XlsOpenWindowTest
{
	@Test
	void startOpensTheFileNamedOnTheCommandLine() throws Exception
	{
		for (String type : new String[] { ".xls", ".xlsx" })
		{
			// The loop's suffix picks which format the pass writes, and deleteOnExit removes the
			// file when the JVM ends.
			File file = File.createTempFile("book", type);
			file.deleteOnExit();
			try (Workbook wb = type.equals(".xls") ? new HSSFWorkbook()
				: new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file))
			{
				Row row = wb.createSheet("Prices").createRow(0);
				row.createCell(0).setCellValue(4);
				row.createCell(1).setCellFormula("A1*3");
				wb.createSheet("Notes");
				wb.write(out);
			}
			View view = WindowTests.start(file.getPath());
			assertEquals(2, (int) WindowTests.onEdt(() -> view.getBookModel().getNumSheets()));
			assertEquals("Prices", WindowTests.onEdt(() -> view.getBookModel().getSheetName(0)));
			// B1 holds A1*3 with A1 = 4, so its shown text is 12.
			assertEquals("12", WindowTests.onEdt(() -> view.getBookModel().getText(0, 1)));
			// Disposing the window ends each pass, so the .xlsx pass does not run beside the
			// window left from the .xls pass.
			SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(view).dispose());
		}
	}
}
