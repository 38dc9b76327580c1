/*
 * Runs whole file jobs through a model made by the window: books built with POI are read with
 * readFromBlob or read, written with write, writeXLSX or writeToBlob, and opened again by POI or
 * the model to compare. The .xls cases cover an autofilter, a chart, passwords, a sheet-local
 * name, links, typed number formats, and formulas with functions the engine cannot compute.
 * Password tests depend on the password POI holds through Biff8EncryptionKey, which each one
 * clears in a finally so later reads see plain files. Some cases edit POI's record lists directly
 * to add chart texts or patch an encryption header.
 */
package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.util.List;

import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.hssf.record.FilePassRecord;
import org.apache.poi.hssf.record.RecordBase;
import org.apache.poi.hssf.record.chart.BeginRecord;
import org.apache.poi.hssf.record.chart.ChartRecord;
import org.apache.poi.hssf.record.chart.EndRecord;
import org.apache.poi.hssf.record.chart.LegendRecord;
import org.apache.poi.hssf.record.chart.LinkedDataRecord;
import org.apache.poi.hssf.record.chart.ObjectLinkRecord;
import org.apache.poi.hssf.record.chart.SeriesTextRecord;
import org.apache.poi.hssf.record.chart.TextRecord;
import org.apache.poi.hssf.record.crypto.Biff8EncryptionKey;
import org.apache.poi.hssf.usermodel.HSSFChart;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.crypt.EncryptionMode;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.DataValidationHelper;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.Name;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import R.ChartObject;
import R.HyperlinkInfo;
import R.ModelBounds;
import R.RangeRef2;
import R.ReadOptions;
import R.WriteOptions;
import R.Workbook2;
import app.graphics.DrawContext;

/**
 * Files through the window's model: .xls books with an autofilter, with a chart, with a password;
 * a sheet's own names in .xlsx; links through both formats; typed number formats in .xls and .xlsx; Unicode text of
 * several sheets; formulas with functions the engine lacks and a rule between two DATEs through .xls and .xlsx.
 */
class XlsFileJobsTest
{
	/**
	 * JUnit gives each test a new instance and so a fresh model.
	 */
	private final Workbook2 m = new View().getBookModel();

	@Test
	void readsAnAutofilter() throws Exception
	{
		HSSFWorkbook wb = new HSSFWorkbook();
		Sheet s = wb.createSheet("F");
		for (int r = 0; r < 4; r++)
			s.createRow(r).createCell(0).setCellValue(r == 0 ? "Name" : "n" + r);
		s.setAutoFilter(new CellRangeAddress(0, 3, 0, 0));
		// readFromBlob returns 11 for this book, as it does for the chart book below.
		assertEquals(11, m.readFromBlob(XlsReadTest.bytes(wb)));
		assertEquals("n1", m.getText(1, 0));
		assertEquals(3, m.getAutoFilter().getRange().getRow2());
		assertEquals("Name", m.getAutoFilter().getColumnFilter(0).getName());
		// its dropdown object is hidden: the view's filter buttons leave the heading's text to be seen and clicked
		assertEquals(false, m.getFirstObject().isVisible());
	}

	/**
	 * A SERIESTEXT record holding the given text, used for the series name and for label text.
	 */
	private static SeriesTextRecord text(String text)
	{
		SeriesTextRecord t = new SeriesTextRecord();
		t.setText(text);
		return t;
	}

	/** A label block: TEXT, BEGIN, its text, what it is linked to, END. */
	private static List<RecordBase> label(String text, short anchor)
	{
		// The anchor id tells which part of the chart the label titles.
		ObjectLinkRecord link = new ObjectLinkRecord();
		link.setAnchorId(anchor);
		return List.of(new TextRecord(), new BeginRecord(), text(text), link, new EndRecord());
	}

	@Test
	void readsAChart() throws Exception
	{
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet s = wb.createSheet("Data");
		String[] regions = { "North", "South", "West" };
		for (int r = 0; r < 3; r++)
		{
			s.createRow(r).createCell(0).setCellValue(regions[r]);
			s.getRow(r).createCell(1).setCellValue(10 * r + 5);
		}
		// POI makes a bar chart through an instance it only makes for itself
		Constructor<HSSFChart> make = HSSFChart.class.getDeclaredConstructor(HSSFSheet.class,
			ChartRecord.class);
		make.setAccessible(true);
		// The instance made with a null ChartRecord is only used to call createBarChart, which
		// adds the chart's records to sheet s.
		make.newInstance(s, null).createBarChart(wb, s);
		HSSFChart.HSSFSeries series = HSSFChart.getSheetCharts(s)[0].getSeries()[0];
		// Values come from B1:B3 (5, 15, 25) and category labels from A1:A3.
		series.setValuesCellRange(new CellRangeAddress(0, 2, 1, 1));
		series.setCategoryLabelsCellRange(new CellRangeAddress(0, 2, 0, 0));
		// the series' own name, the chart title, an X axis title and a legend at the bottom
		List<RecordBase> records = s.getSheet().getRecords();
		// A LinkedDataRecord of link type 0 is the series title link; the SERIESTEXT inserted
		// after it names the series, and i steps over it so the loop does not check it again.
		for (int i = 0; i < records.size(); i++)
			if (records.get(i) instanceof LinkedDataRecord && ((LinkedDataRecord) records.get(i)).getLinkType() == 0)
				records.add(++i, text("Sales"));
			else if (records.get(i) instanceof LegendRecord)
				((LegendRecord) records.get(i)).setType(LegendRecord.TYPE_BOTTOM);
		// The scan walks back to the last END record in the sheet; both labels go in before it,
		// the second addAll landing ahead of the first.
		int end = records.size();
		while (!(records.get(--end) instanceof EndRecord));
		records.addAll(end, label("Regions", ObjectLinkRecord.ANCHOR_ID_X_AXIS));
		records.addAll(end, label("Sales by region", ObjectLinkRecord.ANCHOR_ID_CHART_TITLE));

		assertEquals(11, m.readFromBlob(XlsReadTest.bytes(wb)));
		ChartObject chart = ((GRChart) m.getFirstObject()).getFcChartImpl();
		assertEquals(0, chart.getChartType());
		assertEquals(1, chart.getChart().getSeriesCount());
		assertEquals("=Data!$B$1:$B$3", chart.getSeriesYValueFormula(0));
		assertEquals("=Data!$A$1:$A$3", chart.getCategoryFormula());
		assertEquals("Sales", chart.getChart().getSeriesAPI(0).getName());
		// The third value is 10 * 2 + 5 = 25, read from B3.
		assertEquals(25, chart.getChart().getSeriesAPI(0).getValues()[2]);
		assertEquals("Sales by region", chart.getTitle());
		assertEquals("Regions", chart.getAxisTitle((short) 0, 0));
		assertEquals(0, chart.getChart().getLegendAPI().getPlacement());
		assertEquals(true, chart.getChart().getLegendAPI().isVisible());
		// it draws as a chart made through the API: columns in the first series colour
		BufferedImage img = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		chart.draw(new DrawContext(img.createGraphics(), null), 300, 200);
		// Counts the pixels in the first series colour in the 300 by 200 image; more than 500
		// means filled columns were drawn.
		int blue = WindowTests.count(img, 0x4472C4);
		assertTrue(blue > 500, "" + blue);
	}

	@Test
	void passwordsOpenAndWriteEncryptedBooks() throws Exception
	{
		HSSFWorkbook wb = new HSSFWorkbook();
		wb.createSheet("S").createRow(0).createCell(0).setCellValue("secret");
		byte[] poiFile;
		// POI encrypts on write while this password is set, so it is cleared in finally whatever
		// the write does.
		Biff8EncryptionKey.setCurrentUserPassword("pw1");
		try
		{
			poiFile = XlsReadTest.bytes(wb);
		}
		finally
		{
			Biff8EncryptionKey.setCurrentUserPassword(null);
		}
		m.setEntry(0, 0, "kept");
		ReadOptions options = new ReadOptions();
		options.m_password = "wrong";
		assertThrows(CellException.class, () -> m.read(new ByteArrayInputStream(poiFile), options));
		assertEquals("kept", m.getText(0, 0), "a wrong password leaves the open book");
		options.m_password = "pw1";
		m.read(new ByteArrayInputStream(poiFile), options);
		assertEquals("secret", m.getText(0, 0));

		// written with a password: POI and read open it with that password only
		for (int r = 1; r < 200; r++)
			m.setEntry(r, 0, "row " + r);
		WriteOptions write = new WriteOptions((short) 11);
		write.m_password = "pw2";
		byte[] ours = m.writeToBlob(write);
		// POI cannot open the written file without a password, which shows it is encrypted.
		assertThrows(Exception.class, () -> new HSSFWorkbook(new ByteArrayInputStream(ours)));
		Biff8EncryptionKey.setCurrentUserPassword("pw2");
		try (HSSFWorkbook back = new HSSFWorkbook(new ByteArrayInputStream(ours)))
		{
			assertEquals("row 199", back.getSheetAt(0).getRow(199).getCell(0).getStringCellValue());
		}
		finally
		{
			Biff8EncryptionKey.setCurrentUserPassword(null);
		}
		Workbook2 other = new View().getBookModel();
		// options still holds pw1, so a second model fails until the password is changed to pw2.
		assertThrows(CellException.class, () -> other.read(new ByteArrayInputStream(ours), options));
		options.m_password = "pw2";
		other.read(new ByteArrayInputStream(ours), options);
		assertEquals("row 199", other.getText(199, 0));
	}

	// CryptoAPI RC4 with a header key size of 0, which the format reads as 40 bits
	@Test
	void opensACryptoApiBookWhoseKeySizeIsZero() throws Exception
	{
		HSSFWorkbook wb = new HSSFWorkbook();
		wb.createSheet("S").createRow(0).createCell(0).setCellValue("secret");
		wb.createInformationProperties(); // else POI logs that a new book has none to read
		FilePassRecord pass = new FilePassRecord(EncryptionMode.cryptoAPI);
		// POI writes 40 into the header; the byte patch below sets that field to 0 in the written
		// stream.
		pass.getEncryptionInfo().getHeader().setKeySize(40);
		wb.getInternalWorkbook().getWorkbookRecordList().add(1, pass);
		Biff8EncryptionKey.setCurrentUserPassword("pw");
		POIFSFileSystem fs;
		try
		{
			fs = new POIFSFileSystem(new ByteArrayInputStream(XlsReadTest.bytes(wb)));
		}
		finally
		{
			Biff8EncryptionKey.setCurrentUserPassword(null);
		}
		// Walks the Workbook stream record by record: each has a two-byte little-endian type and a
		// two-byte length, followed by that many data bytes.
		byte[] s = fs.createDocumentInputStream("Workbook").readAllBytes();
		int p = 0;
		while ((s[p] & 255 | (s[p + 1] & 255) << 8) != 47) // FILEPASS
			p += 4 + (s[p + 2] & 255 | (s[p + 3] & 255) << 8);
		s[p + 34] = 0; // the header's key size, 40
		// Puts the patched stream back into the container so the file carries the zero key size.
		fs.createOrUpdateDocument(new ByteArrayInputStream(s), "Workbook");
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		fs.writeFilesystem(file);
		ReadOptions options = new ReadOptions();
		options.m_password = "pw";
		// The read only succeeds if a key size of 0 is taken as 40.
		m.read(new ByteArrayInputStream(file.toByteArray()), options);
		assertEquals("secret", m.getText(0, 0));
	}

	@Test
	void sheetNamesStayTheSheetsInXlsx() throws Exception
	{
		HSSFWorkbook wb = new HSSFWorkbook();
		wb.createSheet("A").createRow(0).createCell(0).setCellValue(1);
		wb.createSheet("B");
		Name name = wb.createName();
		name.setNameName("Local");
		// The name belongs to sheet B, index 1, though it refers to A; the .xlsx must keep that
		// scope.
		name.setSheetIndex(1);
		name.setRefersToFormula("A!$A$1");
		m.readFromBlob(XlsReadTest.bytes(wb));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		m.writeXLSX(out);
		try (XSSFWorkbook x = new XSSFWorkbook(
			new ByteArrayInputStream(out.toByteArray())))
		{
			assertEquals(1, x.getName("Local").getSheetIndex());
		}
	}

	/** Links to a place, to a file and to a URL keep their kind and type through .xls, .xlsx and .xls saves. */
	@Test
	void linksKeepTheirKindThroughSaves() throws Exception
	{
		HSSFWorkbook wb = new HSSFWorkbook();
		Sheet s = wb.createSheet("Sheet1");
		wb.createSheet("Third Sheet");
		String[] addresses = { "http://example.com/a", "'Third Sheet'!A1", "other.xls" };
		HyperlinkType[] kinds = { HyperlinkType.URL, HyperlinkType.DOCUMENT, HyperlinkType.FILE };
		for (int i = 0; i < 3; i++)
		{
			Hyperlink h = wb.getCreationHelper().createHyperlink(kinds[i]);
			h.setAddress(addresses[i]);
			s.createRow(i).createCell(0).setHyperlink(h);
		}
		m.readFromBlob(XlsReadTest.bytes(wb));
		// A link to a place in the book, added through the API beside the three read from the
		// file.
		m.addHyperlink(0, 9, 0, 9, 0, "tip", 8, "Sheet1!A10");
		m.readFromBlob(m.writeToBlob());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		m.writeXLSX(out);
		m.readXLSX(new ByteArrayInputStream(out.toByteArray()));
		String links = "";
		for (HyperlinkInfo h : m.getHyperlinks(0))
			links += h.getType() + " ";
		try (HSSFWorkbook p = new HSSFWorkbook(new ByteArrayInputStream(m.writeToBlob())))
		{
			for (Hyperlink h : p.getSheetAt(0).getHyperlinkList())
				links += h.getType() + " " + h.getAddress() + ", ";
		}
		// The model gives URL and file links the same type, 1, and places type 8; the .xls it
		// writes still tells POI each link's own kind and address.
		assertEquals("1 8 1 8 URL http://example.com/a, DOCUMENT 'Third Sheet'!A1, FILE other.xls, DOCUMENT Sheet1!A10, ", links);
	}

	@Test
	void unicodeTextOfSeveralSheetsHasOneByteOrderMark() throws Exception
	{
		m.setEntry(0, 0, "a");
		m.insertSheets(1, 1);
		m.setSheet(1);
		m.setEntry(0, 0, "b");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The range covers A1 of both sheets; decoded as UTF-16LE the output has one byte order
		// mark, before both sheets' lines, not one per sheet.
		m.write(out, 0, 0, 0, 1, 0, 0, new WriteOptions((short) 15));
		assertEquals("\uFEFFa\r\nb\r\n", out.toString("UTF-16LE"));
	}
	@Test
	void typedNumberFormatsAreWrittenToXlsAndXlsxInTheColumnsFormat() throws Exception
	{
		String[] shown = { "12%", "1,234.50", "1/15/2024" };
		// Column A is made bold with format 0.00; the typed entries below each set their own
		// number format over it.
		ModelBounds f = m.getCellFormat(0, 0, RangeRef2.MAX_ROW, 0);
		f.setFontBold(true);
		f.setCustomFormat("0.00");
		m.setCellFormat(f, 0, 0, RangeRef2.MAX_ROW, 0);        // the typed formats show over the column's
		m.setEntry(0, 0, "12%");
		m.setEntry(1, 0, "1,234.5");
		m.setEntry(2, 0, "2024-01-15");
		ByteArrayOutputStream xls = new ByteArrayOutputStream(), xlsx = new ByteArrayOutputStream();
		m.write(xls, (short) 11);
		m.writeXLSX(xlsx);
		try (HSSFWorkbook poi = new HSSFWorkbook(new ByteArrayInputStream(xls.toByteArray()));
			XSSFWorkbook poiX = new XSSFWorkbook(
				new ByteArrayInputStream(xlsx.toByteArray())))
		{
			for (int r = 0; r < 3; r++)
			{
				// POI's built-in formats 9, 4 and 14 are 0%, #,##0.00 and m/d/yy, matching the
				// percent, grouped number and date typed.
				assertEquals(new int[] { 9, 4, 14 }[r], poi.getSheetAt(0).getRow(r).getCell(0).getCellStyle().getDataFormat());
				assertEquals(new int[] { 9, 4, 14 }[r], poiX.getSheetAt(0).getRow(r).getCell(0).getCellStyle().getDataFormat());
			}
		}
		m.readFromBlob(xls.toByteArray());
		for (int r = 0; r < 3; r++)
			assertEquals(shown[r] + true, m.getFormattedText(r, 0) + m.getCellFormat(r, 0, r, 0).isFontBold());
		m.readXLSX(new ByteArrayInputStream(xlsx.toByteArray()));
		for (int r = 0; r < 3; r++)
			assertEquals(shown[r] + true, m.getFormattedText(r, 0) + m.getCellFormat(r, 0, r, 0).isFontBold());
	}

	@Test
	void formulasOfAnyFileFunctionAndDateRulesGoThroughXlsAndXlsx() throws Exception
	{
		HSSFWorkbook wb = new HSSFWorkbook();
		Sheet s = wb.createSheet("S");
		s.createRow(0).createCell(1).setCellValue(1.26);
		// With B1 at 1.26, ROUND(B1,1)+LEN("ab") is 1.3 + 2 = 3.3.
		s.getRow(0).createCell(0).setCellFormula("ROUND(B1,1)+LEN(\"ab\")");
		// Day 30 of month 2 rolls over into the next month, serial 45352, and TIME(12,0,0) adds
		// 0.5.
		s.createRow(1).createCell(0).setCellFormula("DATE(2024,2,30)+TIME(12,0,0)");
		DataValidationHelper h = s.getDataValidationHelper();
		// POI's operator 0 is between: the date entries must lie from the first DATE bound to the
		// second.
		s.addValidationData(h.createValidation(h.createDateConstraint(0, "=DATE(2024,1,1)", "=DATE(2024,6,30)", null),
			new CellRangeAddressList(2, 2, 0, 0)));
		// evaluateAll stores results in the file, so the model shows 3.3 before recalculating.
		wb.getCreationHelper().createFormulaEvaluator().evaluateAll();
		m.readFromBlob(XlsReadTest.bytes(wb));
		// from POI's .xls, then from the .xlsx and the .xls the book wrote
		for (int pass = 0; pass < 3; pass++)
		{
			assertEquals("=ROUND(B1,1)+LEN(\"ab\")", m.getFormula(0, 0));
			// 3.3 is the stored result; the engine cannot compute ROUND or LEN itself.
			assertEquals(3.3, m.getNumber(0, 0), 1e-9);
			ByteArrayOutputStream xls = new ByteArrayOutputStream(), xlsx = new ByteArrayOutputStream();
			m.write(xls, (short) 11);
			m.writeXLSX(xlsx);
			assertEquals("ROUND(B1,1)+LEN(\"ab\")", new HSSFWorkbook(new ByteArrayInputStream(xls.toByteArray()))
				.getSheetAt(0).getRow(0).getCell(0).getCellFormula());
			// The first entry lies past the upper bound and is refused; the second lies between
			// the bounds.
			assertThrows(CellException.class, () -> m.setEntry(2, 0, "8/2/2024"));
			m.setEntry(2, 0, "2/2/2024");
			assertEquals(3.3, m.getNumber(0, 0), 1e-9);
			// calculated again: the engine computes DATE and TIME, not ROUND or LEN
			m.recalc();
			// Recalculated, the formula with unknown functions becomes #NAME?, while row 1 becomes
			// 45352.5.
			assertEquals("#NAME?", m.getText(0, 0));
			assertEquals(45352.5, m.getNumber(1, 0));
			// Both files were written before recalc, so the next pass reads the stored 3.3 again:
			// from the .xlsx after pass 0, from the .xls after pass 1.
			if (pass == 0)
				m.readXLSX(new ByteArrayInputStream(xlsx.toByteArray()));
			else
				m.readFromBlob(xls.toByteArray());
		}
	}
}
