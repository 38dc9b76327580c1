/*
 * Builds .xlsx files with POI and reads them into a fresh Workbook2, comparing the RGB the model
 * gives for fills. The first test tints theme colours in cell styles and gives shape fills HSL,
 * scheme and ARGB colours with transforms. The second writes text rotations with writeXLSX, checks
 * the raw values POI finds, and reads them back.
 */
package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.openxmlformats.schemas.drawingml.x2006.main.CTSolidColorFillProperties;

import R.ModelBounds;
import R.Workbook2;

/** Theme colours with a tint in the styles, and colour transforms in a drawing, of a POI-made .xlsx. */
class XlsxColorReadTest
{
	@Test
	void readsTintedThemeColoursAndTransformedShapeColours() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (XSSFWorkbook wb = new XSSFWorkbook())
		{
			XSSFSheet sheet = wb.createSheet("S");
			double[] tints = { 0.4, -0.25 };
			for (int i = 0; i < tints.length; i++)
			{
				XSSFColor color = new XSSFColor(wb.getStylesSource().getIndexedColors());
				// Row i gets theme index 4 + i with tint tints[i], so row 0 lightens and row 1
				// darkens.
				color.setTheme(4 + i);
				color.setTint(tints[i]);
				XSSFCellStyle style = wb.createCellStyle();
				style.setFillForegroundColor(color);
				style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
				sheet.createRow(i).createCell(0).setCellStyle(style);
			}
			XSSFDrawing dr = sheet.createDrawingPatriarch();
			String a = "<xml-fragment xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\">";
			// Hue 0 at full saturation and 50% lightness is pure red; satMod 50000 halves the
			// saturation, so the channels become 0.75 and 0.25 of 255, that is BF and 40. lumMod
			// 60% plus lumOff 40% is the same lightening as tint 0.4, so the scheme colour matches
			// row 0.
			String[] fills = { "<a:hslClr hue=\"0\" sat=\"100000\" lum=\"50000\"><a:satMod val=\"50000\"/></a:hslClr>",
				"<a:schemeClr val=\"accent1\"><a:lumMod val=\"60000\"/><a:lumOff val=\"40000\"/></a:schemeClr>",
				"<a:srgbClr val=\"FFCC0000\"/>" };
			for (int i = 0; i < fills.length; i++)
				dr.createSimpleShape(new XSSFClientAnchor(0, 0, 0, 0, 3, 3 * i, 5, 3 * i + 2)).getCTShape().getSpPr()
					.setSolidFill(CTSolidColorFillProperties.Factory.parse(a + fills[i] + "</xml-fragment>"));
			wb.write(out);
		}
		Workbook2 m = new Workbook2();
		m.readXLSX(new ByteArrayInputStream(out.toByteArray()));
		// accent1 (4472C4) lighter 40% and accent2 (ED7D31) darker 25%, as the spreadsheet shows them
		assertEquals(0x8EA9DB, m.getCellFormat(0, 0, 0, 0).getPatternFG().getRGB() & 0xFFFFFF);
		assertEquals(0xC65911, m.getCellFormat(1, 0, 1, 0).getPatternFG().getRGB() & 0xFFFFFF);
		assertEquals(0xBF4040, m.getObject(0).getShapeImpl().getFillColor());
		assertEquals(0x8EA9DB, m.getObject(1).getShapeImpl().getFillColor());
		assertEquals(0xCC0000, m.getObject(2).getShapeImpl().getFillColor(), "an ARGB colour by its low 24 bits");
	}

	@Test
	void rotationsGoToAndFromTheFileInItsValues() throws Exception
	{
		Workbook2 m = new Workbook2();
		short[] turns = { -45, 91 };
		for (int i = 0; i < turns.length; i++)
		{
			m.setNumber(i, 0, 1);
			ModelBounds f = m.getCellFormat(i, 0, i, 0);
			f.setOrientation(turns[i]);
			m.setCellFormat(f, i, 0, i, 0);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		m.writeXLSX(out);
		try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(out.toByteArray())))
		{
			// -45 is stored as 90 + 45 = 135, and 91 as 255; reading back returns the model's own
			// values.
			assertEquals(135, wb.getSheetAt(0).getRow(0).getCell(0).getCellStyle().getCoreXf().getAlignment().getTextRotation().intValue());
			assertEquals(255, wb.getSheetAt(0).getRow(1).getCell(0).getCellStyle().getCoreXf().getAlignment().getTextRotation().intValue());
		}
		m.readXLSX(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(-45, m.getCellFormat(0, 0, 0, 0).getOrientation());
		assertEquals(91, m.getCellFormat(1, 0, 1, 0).getOrientation());
	}
}
