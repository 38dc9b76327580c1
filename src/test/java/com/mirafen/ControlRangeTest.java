package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.apache.poi.hssf.record.LbsDataSubRecord;
import org.apache.poi.hssf.record.ObjRecord;
import org.apache.poi.hssf.record.SubRecord;
import org.apache.poi.hssf.usermodel.HSSFAnchor;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFShape;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.formula.ptg.AreaPtg;
import org.apache.poi.ss.util.AreaReference;
import org.junit.jupiter.api.Test;

import R.Workbook2;

/** A drop-down read from an Excel 97 book takes its items from its input range, and they follow its cells, also when rows go in above it and after it is written again. */
class ControlRangeTest
{
	@Test
	void itemsComeFromTheInputRange() throws Exception
	{
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet("S");
		String[] colours = { "red", "green", "blue" };
		for (int i = 0; i < 3; i++)
			sheet.createRow(i).createCell(0).setCellValue(colours[i]);
		// POI makes drop-downs only for its filters (with no input range): one is made and given B1:B3's neighbour A1:A3
		HSSFPatriarch p = sheet.createDrawingPatriarch();
		// HSSFPatriarch's createComboBox is called by reflection.
		Method make = HSSFPatriarch.class.getDeclaredMethod("createComboBox", HSSFAnchor.class);
		make.setAccessible(true);
		// The box is anchored from column 2, row 1 to column 4, row 2.
		HSSFShape box = (HSSFShape) make.invoke(p, new HSSFClientAnchor(0, 0, 0, 0, (short) 2, 1, (short) 4, 2));
		Method obj = HSSFShape.class.getDeclaredMethod("getObjRecord");
		obj.setAccessible(true);
		for (SubRecord sub : ((ObjRecord) obj.invoke(box)).getSubRecords())
			if (sub instanceof LbsDataSubRecord)
			{
				Field link = LbsDataSubRecord.class.getDeclaredField("_linkPtg");
				link.setAccessible(true);
				// The link becomes the input range A1:A3, holding red, green and blue.
				link.set(sub, new AreaPtg(new AreaReference("A1:A3", SpreadsheetVersion.EXCEL97)));
				// a plain drop-down (style 0), not a filter's (2)
				Field drop = LbsDataSubRecord.class.getDeclaredField("_dropData");
				drop.setAccessible(true);
				((LbsDataSubRecord.LbsDropData) drop.get(sub)).setStyle(0);
			}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		wb.close();

		Workbook2 m = new View().getBookModel();
		m.readFromBlob(out.toByteArray());
		GRObject list = m.getObject(0);
		assertEquals(3, list.getItemCount());
		assertEquals("green", list.getItem(1));
		// A2 feeds item 1, so the list shows the new text at once.
		m.setText(1, 0, "lime");
		assertEquals("lime", list.getItem(1));
		// rows put in above the range take it along, as they do a cell formula's reference
		m.insertRange(0, 0, 1, 0, (short) 4);
		assertEquals("lime", list.getItem(1));
		// written and read again, the list keeps its input range, now A3:A5
		String file = File.createTempFile("range", ".xls").getPath();
		m.write(file, (short) 11);
		Workbook2 r = new Workbook2();
		r.read(file);
		// Row 3 is A4, the second cell of A3:A5, while A3 still holds red.
		r.setText(3, 0, "navy");
		assertEquals("red navy", r.getObject(0).getItem(0) + " " + r.getObject(0).getItem(1));
	}
}
