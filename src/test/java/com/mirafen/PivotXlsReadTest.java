package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import org.apache.poi.hssf.record.Record;
import org.apache.poi.hssf.record.RecordBase;
import org.apache.poi.hssf.record.UnknownRecord;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.junit.jupiter.api.Test;

import R.Sheet;
import R.Workbook2;
import pivot.PivotRange;

/**
 * An .xls book whose sheet holds the records of a pivot table (written here into a book that POI
 * makes) is read into a live pivot table over the source its cache names.
 */
class PivotXlsReadTest
{
	// a record body of 16-bit words, then strings (each: flags byte 0, its chars)
	private static UnknownRecord rec(int sid, int[] words, String... strings)
	{
		// Bodies are little endian. A body longer than 256 bytes overflows this buffer. Strings
		// take one byte per char, so only chars below 256 keep their value.
		ByteBuffer b = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);
		for (int w : words)
			b.putShort((short) w);
		for (String s : strings)
		{
			b.put((byte) 0);
			for (char c : s.toCharArray())
				b.put((byte) c);
		}
		// After flip the limit is the write position, so only the bytes written form the body.
		byte[] data = new byte[b.position()];
		b.flip().get(data);
		return new UnknownRecord(sid, data);
	}

	@Test
	void readsTheTableFromItsRecords() throws Exception
	{
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet data = wb.createSheet("Data");
		String[][] rows = { { "Region", "Kind", "Amount" }, { "East", "A", "10" }, { "West", "B", "4" },
			{ "East", "B", "6" }, { "West", "A", "25" }, { "East", "A", "3" }, { "North", "A", "7" } };
		for (int r = 0; r < rows.length; r++)
		{
			Row row = data.createRow(r);
			for (int c = 0; c < 3; c++)
				if (r > 0 && c == 2)
					row.createCell(c).setCellValue(Double.parseDouble(rows[r][c]));
				else
					row.createCell(c).setCellValue(rows[r][c]);
		}
		// the cache: a range of the sheet Data (DCONREF: rows 0-6, columns 0-2, the sheet after mark 2)
		List<Record> globals = wb.getInternalWorkbook().getRecords();
		// The new records go ahead of the list's last record, in the order added.
		int end = globals.size() - 1;
		globals.add(end, rec(0xD5, new int[] { 1 }));
		globals.add(end + 1, rec(0xE3, new int[] { 1 }));
		byte[] ref = { 0, 0, 6, 0, 0, 2, 5, 0, 0, 2, 'D', 'a', 't', 'a' };
		globals.add(end + 2, new UnknownRecord(0x51, ref));
		// the view "Sales" at F3: Region (named Area) down with North hidden, Kind a page field
		// showing A, the Max of Amount named Top, then Sum and Count of Amount; the cache numbers items as the source meets them
		List<RecordBase> sheet = data.getSheet().getRecords();
		// The view records likewise go ahead of the sheet's last record, one after another.
		int at = sheet.size() - 1;
		sheet.add(at++, rec(0xB0, new int[] { 2, 5, 5, 6, 2, 3, 6, 0, 0, 1, 0xFFFF, 3, 1, 0, 1, 1, 3, 1, 0, 0, 5, 4 }, "Sales", "Data"));
		sheet.add(at++, rec(0xB1, new int[] { 1, 1, 1, 3, 4 }, "Area"));
		sheet.add(at++, rec(0xB2, new int[] { 0, 0, 0, 0xFFFF }));
		sheet.add(at++, rec(0xB2, new int[] { 0, 1, 2, 0xFFFF }));
		sheet.add(at++, rec(0xB2, new int[] { 0, 0, 1, 0xFFFF }));
		sheet.add(at++, rec(0xB1, new int[] { 4, 1, 1, 2, 0xFFFF }));
		sheet.add(at++, rec(0xB2, new int[] { 0, 0, 1, 0xFFFF }));
		sheet.add(at++, rec(0xB2, new int[] { 0, 0, 0, 0xFFFF }));
		sheet.add(at++, rec(0xB1, new int[] { 8, 0, 0, 0, 0xFFFF }));
		sheet.add(at++, rec(0xB4, new int[] { 0 }));
		sheet.add(at++, rec(0xB6, new int[] { 1, 1, 0 }));
		sheet.add(at++, rec(0xC5, new int[] { 2, 3, 0, 0, 0, 0, 3 }, "Top"));
		sheet.add(at++, rec(0xC5, new int[] { 2, 0, 0, 0, 0, 0, 0xFFFF }));
		sheet.add(at++, rec(0xC5, new int[] { 2, 1, 0, 0, 0, 0, 0xFFFF }));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		wb.close();

		Workbook2 m = new Workbook2();
		m.readFromBlob(out.toByteArray());
		Sheet s = m.sheetImpl();
		assertEquals(1, s.getPivotRangeCount());
		PivotRange pr = s.getPivotRangeImpl(0);
		assertEquals("Sales", pr.getName());
		assertEquals("Kind", s.getFormattedText(0, 5));
		assertEquals("A", s.getFormattedText(0, 6));
		assertEquals("Area", s.getFormattedText(2, 5));
		assertEquals("Top", s.getFormattedText(2, 6));
		// Sum and Count of Amount without stored names: each shows its own function's name
		assertEquals("Sum of Amount Count of Amount", s.getFormattedText(2, 7) + " " + s.getFormattedText(2, 8));
		// Count of Amount for East under page A is two lines, 10 and 3.
		assertEquals(2, s.getNumber(3, 8, false));
		assertEquals("East", s.getFormattedText(3, 5));
		// Max for East is 10, not the sum 13. North is hidden, so West follows East.
		assertEquals(10, s.getNumber(3, 6, false));
		assertEquals("West", s.getFormattedText(4, 5));
		assertEquals(25, s.getNumber(4, 6, false));
		assertEquals("Grand Total", s.getFormattedText(5, 5));
		// live: a change of the page field lays the table out again
		pr.findField("Kind").getFieldAPI().setPage("B");
		// Under page B East's max is 6.
		assertEquals(6, s.getNumber(3, 6, false));
	}
}
