package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.junit.jupiter.api.Test;

import R.Workbook2;

/** Files through the window's model: .xls books with an autofilter. */
class XlsFileJobsTest
{
	private final Workbook2 m = new View().getBookModel();

	private static byte[] bytes(HSSFWorkbook wb) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		wb.close();
		return out.toByteArray();
	}

	@Test
	void readsAnAutofilter() throws Exception
	{
		HSSFWorkbook wb = new HSSFWorkbook();
		Sheet s = wb.createSheet("F");
		for (int r = 0; r < 4; r++)
			s.createRow(r).createCell(0).setCellValue(r == 0 ? "Name" : "n" + r);
		s.setAutoFilter(new CellRangeAddress(0, 3, 0, 0));
		assertEquals(11, m.readFromBlob(bytes(wb)));
		assertEquals("n1", m.getText(1, 0));
		assertEquals(3, m.getAutoFilter().getRange().getRow2());
		assertEquals("Name", m.getAutoFilter().getColumnFilter(0).getName());
	}
}
