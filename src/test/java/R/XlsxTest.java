package R;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import com.mirafen.CellException;

class XlsxTest {
	@Test
	void readsWhatPoiWrites() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (XSSFWorkbook wb = new XSSFWorkbook()) {
			XSSFSheet s = wb.createSheet("Data");
			wb.createSheet("Other").createRow(0).createCell(0).setCellValue(7);
			XSSFRow r0 = s.createRow(0);
			r0.createCell(0).setCellValue(1.5);
			XSSFCellStyle bold = wb.createCellStyle();
			XSSFFont font = wb.createFont();
			font.setBold(true);
			bold.setFont(font);
			r0.createCell(1).setCellValue("B");
			r0.getCell(1).setCellStyle(bold);
			s.createRow(1).createCell(0).setCellValue("hello");
			s.createRow(2).createCell(0).setCellFormula("A1*2+Other!A1");
			s.getRow(1).createCell(1).setCellValue(true);
			s.addMergedRegion(new CellRangeAddress(0, 1, 2, 3));
			s.setColumnWidth(1, 20 * 256);
			s.createFreezePane(0, 1);
			wb.write(out);
		}
		Workbook2 m = new Workbook2();
		m.readXLSX(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(2, m.getNumSheets());
		assertEquals("Data", m.getSheetName(0));
		assertEquals(1.5, m.getNumber(0, 0), 0);
		assertEquals("hello", m.getText(1, 0));
		assertEquals("TRUE", m.getText(1, 1));
		assertEquals("=A1*2+Other!A1", m.getFormula(2, 0));
		assertEquals(10, m.getNumber(2, 0), 0);
		assertTrue(m.getCellFormat(0, 1, 0, 1).isFontBold());
		assertFalse(m.getCellFormat(0, 0, 0, 0).isFontBold());
		assertTrue(m.getCellFormat(0, 2, 1, 3).isMergeCells());
		assertEquals(20 * 256, m.getColWidth(1));
		assertEquals(1, m.getFixedRows());
	}

	private static Workbook2 sample() throws CellException {
		Workbook2 m = new Workbook2();
		m.setNumber(0, 0, 4);
		m.setEntry(1, 0, "text & <more>\u0001");
		m.setFormula(2, 0, "A1*2");
		ModelBounds f = new ModelBounds(m.getBook());
		f.setFontBold(true);
		m.setCellFormat(f, 0, 0, 0, 0);
		return m;
	}

	@Test
	void poiReadsWhatIsWritten() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		sample().writeXLSX(out);
		try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(out.toByteArray()))) {
			XSSFSheet s = wb.getSheetAt(0);
			assertEquals(4, s.getRow(0).getCell(0).getNumericCellValue(), 0);
			assertTrue(wb.getFontAt(s.getRow(0).getCell(0).getCellStyle().getFontIndex()).getBold());
			assertEquals("text & <more>\u0001", s.getRow(1).getCell(0).getStringCellValue());
			assertEquals(CellType.FORMULA, s.getRow(2).getCell(0).getCellType());
			assertEquals("A1*2", s.getRow(2).getCell(0).getCellFormula());
			assertEquals(8, s.getRow(2).getCell(0).getNumericCellValue(), 0);
		}
	}

	@Test
	void encryptedRoundTrip() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		sample().writeXLSX(out, "secret");
		Workbook2 m = new Workbook2();
		m.setXMLStaxMode(false); // parts parsed through DOM
		assertThrows(CellException.class, () -> m.readXLSX(new ByteArrayInputStream(out.toByteArray()), "wrong"));
		m.readXLSX(new ByteArrayInputStream(out.toByteArray()), "secret");
		assertEquals("text & <more>\u0001", m.getText(1, 0));
		assertEquals("=A1*2", m.getFormula(2, 0));
		assertTrue(m.getCellFormat(0, 0, 0, 0).isFontBold());
	}

	@Test
	void ownRoundTripKeepsLayoutAndNames() throws Exception {
		Workbook2 m = sample();
		m.setSheetName(0, "It's");
		ModelBounds f = new ModelBounds(m.getBook());
		f.setMergeCells(true);
		m.setCellFormat(f, 4, 0, 5, 2); // merged through the format only
		f = new ModelBounds(m.getBook());
		f.setCustomFormat("0.00%");
		m.setCellFormat(f, 0, 1, 0, 1);
		m.setNumber(0, 1, 0.25);
		m.setRowHeight(3, 600);
		m.setFixedRows(2);
		m.setDefinedName("foo", "'It''s'!$A$1:$B$2");
		m.setPrintArea("$A$1:$C$9");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		m.writeXLSX(out);
		Workbook2 r = new Workbook2();
		r.readXLSX(new ByteArrayInputStream(out.toByteArray()));
		assertTrue(r.getCellFormat(4, 0, 5, 2).isMergeCells());
		assertEquals("25.00%", r.getFormattedText(0, 1));
		assertEquals(600, r.getRowHeight(3));
		assertEquals(2, r.getFixedRows());
		assertEquals("'It''s'!$A$1:$B$2", r.getDefinedName("foo"));
		assertEquals("$A$1:$C$9", r.getPrintArea());
	}

	@Test
	void cellReferences() throws Exception {
		Workbook2 m = new Workbook2();
		m.setNumber(2, 26, 1);
		m.setNumber(1048575, 16383, 2);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		m.writeXLSX(out);
		try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(out.toByteArray()))) {
			assertEquals("AA3", wb.getSheetAt(0).getRow(2).getCell(26).getAddress().formatAsString());
			assertEquals(2, wb.getSheetAt(0).getRow(1048575).getCell(16383).getNumericCellValue(), 0);
		}
		Workbook2 r = new Workbook2();
		r.readXLSX(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(1, r.getNumber(2, 26), 0);
		assertEquals(2, r.getNumber(1048575, 16383), 0);
	}

	@Test
	void wholeColumnFormats() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (XSSFWorkbook wb = new XSSFWorkbook()) {
			XSSFSheet s = wb.createSheet("S");
			XSSFCellStyle text = wb.createCellStyle(), bold = wb.createCellStyle();
			text.setDataFormat(wb.createDataFormat().getFormat("@"));
			XSSFFont font = wb.createFont();
			font.setBold(true);
			bold.setFont(font);
			s.setDefaultColumnStyle(0, text);
			s.setDefaultColumnStyle(1, bold);
			wb.write(out);
		}
		Workbook2 m = new Workbook2();
		m.readXLSX(new ByteArrayInputStream(out.toByteArray()));
		m.setEntry(0, 0, "0099");
		assertEquals("0099", m.getText(0, 0));
		out.reset();
		m.writeXLSX(out);
		m.readXLSX(new ByteArrayInputStream(out.toByteArray()));
		assertTrue(m.getCellFormat(5, 1, 5, 1).isFontBold());
		assertEquals("0099", m.getText(0, 0));
	}
}
