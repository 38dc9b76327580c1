/*
 * Builds one workbook that holds drawing objects, a picture, a chart, a hyperlink, data validation
 * and an autofilter. It writes the workbook as .xls and .xlsx through Workbook2, reads each file
 * into a fresh Workbook2 and compares what returns, then opens the same files with POI. book()
 * makes the shared content, checkReadBack() asserts the round trip in either format, and
 * checkPoi() holds the POI checks common to both. The other tests cover form controls, a chart
 * sheet with print setup, a cell comment, text-box runs and shape line and fill styling. Most of
 * them use saveBoth(), which writes both formats into the JUnit temporary folder before reading
 * either back.
 */
package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Hex;
import org.apache.poi.hssf.record.CommonObjectDataSubRecord;
import org.apache.poi.hssf.record.ObjRecord;
import org.apache.poi.hssf.record.Record;
import org.apache.poi.hssf.record.RecordFactory;
import org.apache.poi.hssf.usermodel.HSSFChart;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFComment;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPicture;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFShape;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFTextbox;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.DataValidationConstraint;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellAddress;
import org.apache.poi.xssf.usermodel.XSSFChartSheet;
import org.apache.poi.xssf.usermodel.XSSFGraphicFrame;
import org.apache.poi.xssf.usermodel.XSSFPicture;
import org.apache.poi.xssf.usermodel.XSSFShape;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFSimpleShape;
import org.apache.poi.xssf.usermodel.XSSFTextRun;
import org.junit.jupiter.api.Test;
import org.openxmlformats.schemas.drawingml.x2006.main.CTShapeProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.STPresetLineDashVal;
import org.junit.jupiter.api.io.TempDir;

import R.Area;
import R.ChartObject;
import R.HyperlinkInfo;
import R.ModelBounds;
import R.RangeRef2;
import R.SelectionRequest;
import R.Workbook2;
import app.props.AutoShape;
import filter.AutoFilter;

/**
 * A book with shapes, a text box, a picture, a chart, a hyperlink, validation rules (one of a format) and an autofilter,
 * saved in each format and read back: the parts come back, and POI sees them.
 */
class FileObjectsTest
{
	/**
	 * JUnit injects a temporary folder here, and every file a test writes or reads is placed in it
	 * by name.
	 */
	@TempDir
	File dir;

	/**
	 * Object order matters: checkReadBack and png() find each part by its index, with the four
	 * shapes at 0 to 3, the picture at 4 and the chart at 5.
	 */
	private static Workbook2 book() throws Exception
	{
		Workbook2 wb = new Workbook2();
		// The four numbers come back as X1, Y1 and X2 in checkReadBack, where X keeps 10 and 60
		// but Y1 returns as 87, not 100, so that check pins the converted value and not the one
		// given.
		wb.addObject(GRObject.eRectangle, 10, 100, 60, 140);
		wb.addObject(GRObject.eOval, 70, 100, 120, 140);
		wb.addObject(GRObject.eLine, 130, 100, 180, 140);
		wb.addObject(GRObject.eText, 200, 100, 300, 140).setText("Hello box");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 4 by 4 image encoded as PNG; only its byte length is compared after the round trip.
		ImageIO.write(new BufferedImage(4, 4, 1), "png", png);
		wb.addPicture(10, 150, 60, 200, png.toByteArray());
		// The chart is built over A1:C4. Read back, it has two series, categories from A2:A4 and
		// second-series values from C2:C4.
		ChartObject chart = ChartWindowTest.chart(wb, "A1:C4");
		// POI reads chart type 1 from the .xls as a line chart in xlsRoundTrip.
		chart.setChartType((short) 1);
		chart.setTitle("Sales");
		// Series 0 gets a literal name, so it reads back as ="First", while series 1 keeps its
		// reference name =Sheet1!$C$1.
		chart.setSeriesName(0, "First");
		chart.setAxisTitle((short) 0, 0, "Region");
		chart.setAxisTitle((short) 1, 0, "Units");
		chart.getChart().getLegendAPI().setPlacement((short) 0);
		// The link lands on B6 (row 5, column 1), where checkPoi asks POI for it; the & in the
		// query checks that the address is kept as given in both formats.
		wb.addHyperlink(0, 5, 1, 5, 1, "tip", 1, "http://example.com/a?b=1&c=2");
		// Each rule applies to the selection current when setDataValidation runs, so setSelection
		// must come first: E1:E3 gets the list and F1 the whole-number rule.
		wb.setSelection("E1:E3");
		SelectionRequest v = wb.CreateDataValidation();
		v.setType(SelectionRequest.eList);
		v.setFormula1("\"a,b,c\"");
		wb.setDataValidation(v);
		wb.setSelection("F1");
		v = wb.CreateDataValidation();
		v.setType(SelectionRequest.eWhole);
		v.setOperator(SelectionRequest.eNotBetween);
		v.setFormula1("1");
		v.setFormula2("10");
		wb.setDataValidation(v);
		wb.setSelection("E3:E4");                          // a later rule takes E3 from the list rule
		v = wb.CreateDataValidation();
		v.setType(SelectionRequest.eDecimal);
		v.setOperator(SelectionRequest.eGreater);
		v.setFormula1("0");
		wb.setDataValidation(v);
		// A custom rule set through the cell format, not through a SelectionRequest; it reads back
		// as type eCustom, with the validation text as its error text.
		ModelBounds cf = wb.getCellFormat(0, 6, 0, 6);
		cf.setValidationRule(wb.getBook(), "G1<>\"x\"", 0, 6);
		cf.setValidationText("not x");
		// G1:G3 (rows 0 to 2 of column 6) take the rule, so setEntry of "x" into G2 later fails
		// with "not x".
		wb.setCellFormat(cf, 0, 6, 2, 6);
		wb.setCellFormat(cf, 0, 7, RangeRef2.MAX_ROW, 7);  // and the whole column H
		AutoFilter f = wb.sheetImpl().getDataFilter();
		// The filter covers A1:C4 (rows 0 to 3, columns 0 to 2), the range checkPoi expects after
		// Sheet1!. Column 1 keeps rows whose value is at least 10.
		f.setRange(new Area(0, 0, 3, 2));
		f.getColumnFilter(1).setFilter(ColumnFilter.Operator.GreaterThanOrEqual, 10.0, ColumnFilter.Operator.None, null, true);
		return wb;
	}

	/** What the book read back holds: each object's type, place and text, the chart, link, rule and filter. */
	private static void checkReadBack(Workbook2 r, byte[] png) throws Exception
	{
		// Objects are read by index until getObject returns null. The list's size is the next
		// index, so the loop walks 0, 1, 2 and on without a counter of its own.
		List<String> objects = new ArrayList<>();
		for (GRObject o = r.getObject(0); o != null; o = r.getObject(objects.size()))
		{
			GRObjectPos p = o.getPos();
			objects.add(o.getType() + "@" + Math.round(p.getX1()) + "," + Math.round(p.getY1()) + "," + Math.round(p.getX2())
				+ (o.getType() == GRObject.eText ? " " + o.getText() : ""));
		}
		// The last entry is the chart at 180,67,450, a place set by the chart helper and not by
		// book().
		assertEquals("[1@10,87,60, 2@70,87,120, 0@130,87,180, 5@200,87,300 Hello box, 7@10,137,60, 4@180,67,450]",
			objects.toString());
		assertEquals(png.length, r.getObject(4).getImage().length);
		// The chart comes back as the shape implementation of object 5, so its settings are read
		// through ChartObject.
		ChartObject chart = (ChartObject) r.getObject(5).getShapeImpl();
		assertEquals(1, chart.getChartType());
		assertEquals("Sales Region Units 0", chart.getTitle() + " " + chart.getAxisTitle((short) 0, 0) + " "
			+ chart.getAxisTitle((short) 1, 0) + " " + chart.getChart().getLegendAPI().getPlacement());
		assertEquals(2, chart.getChart().getSeriesCount());
		assertEquals("=\"First\" =Sheet1!$C$1", chart.getSeriesName(0) + " " + chart.getSeriesName(1));
		assertEquals("=Sheet1!$C$2:$C$4", chart.getSeriesYValueFormula(1));
		assertEquals("=Sheet1!$A$2:$A$4", chart.getCategoryFormula());
		HyperlinkInfo[] links = r.getHyperlinks(0);
		assertEquals(1, links.length);
		assertEquals("B6 http://example.com/a?b=1&c=2 tip",
			links[0].getRange() + " " + links[0].getLinkString() + " " + links[0].getToolTipString());
		// getValidation takes the row first. (1, 4) is E2, still under the list rule; (2, 4) is
		// E3, taken by the later decimal rule; (4, 4) is E5, outside every rule, so null.
		SelectionRequest v = r.getValidation(1, 4);
		assertEquals(SelectionRequest.eList + " \"a,b,c\"", v.getType() + " " + v.getFormula1());
		assertEquals(SelectionRequest.eDecimal, r.getValidation(2, 4).getType());
		assertEquals(null, r.getValidation(4, 4));
		// (2, 6) is G3, the last cell of G1:G3.
		v = r.getValidation(2, 6);
		assertEquals(SelectionRequest.eCustom + " G1<>\"x\" not x", v.getType() + " " + v.getFormula1() + " " + v.getErrorText());
		// Both entries fail with the rule's error text: G2 inside G1:G3, and row 101 of column H,
		// which shows that the whole-column rule survived the save.
		assertEquals("not x not x", assertThrows(CellException.class, () -> r.setEntry(1, 6, "x")).getMessage() + " "
			+ assertThrows(CellException.class, () -> r.setEntry(100, 7, "x")).getMessage());
		// (0, 5) is F1. Its type and operator are compared as the numbers read back, with 1 and 10
		// as its bounds.
		v = r.getValidation(0, 5);
		assertEquals("1 1 1 10", v.getType() + " " + v.getOperator() + " " + v.getFormula1() + " " + v.getFormula2());
		// The filter's far corner stays at row 3, column 2 (C4), and column 1 keeps its first
		// operator and the bound 10.
		AutoFilter f = r.getAutoFilter();
		assertEquals(3, f.getRange().getRow2());
		assertEquals(2, f.getRange().getCol2());
		assertEquals(6, f.getCondition(1).m_operators[0]);
		assertEquals(10.0, f.getCondition(1).m_values[0]);
		// Row 4 is hidden and row 3 is shown, so the rows the filter excludes are hidden in the
		// book read back.
		assertTrue(r.isRowHidden(3) && !r.isRowHidden(2));
	}

	/**
	 * Returns the picture bytes of object 4 in the source book, the length that checkReadBack and
	 * the POI checks compare against.
	 */
	private byte[] png(Workbook2 wb) throws Exception
	{
		return wb.getObject(4).getImage();
	}

	@Test
	void xlsRoundTrip() throws Exception
	{
		Workbook2 wb = book();
		String file = new File(dir, "b.xls").getPath();
		wb.write(file, (short) 11);
		Workbook2 r = new Workbook2();
		// A fresh Workbook2 reads the file, so the checks see only what the file holds.
		r.read(file);
		checkReadBack(r, png(wb));
		try (Workbook p = WorkbookFactory.create(new File(file)))
		{
			HSSFSheet s = (HSSFSheet) p.getSheetAt(0);
			List<String> shapes = new ArrayList<>();
			// POI's patriarch lists the shapes in saved order: three simple shapes, the text box
			// by its text, the picture by its byte length, and the chart as one more simple shape.
			for (Object shape : s.getDrawingPatriarch())
				shapes.add(shape instanceof HSSFTextbox ? ((HSSFTextbox) shape).getString().getString()
					: shape instanceof HSSFPicture ? "picture " + ((HSSFPicture) shape).getPictureData().getData().length
					: shape.getClass().getSimpleName());
			assertEquals("[HSSFSimpleShape, HSSFSimpleShape, HSSFSimpleShape, Hello box, picture " + png(wb).length
				+ ", HSSFSimpleShape]", shapes.toString());
			HSSFChart[] charts = HSSFChart.getSheetCharts(s);
			// POI's own chart reader finds the .xls chart as a line chart with the title and both
			// series.
			assertEquals(HSSFChart.HSSFChartType.Line, charts[0].getType());
			assertEquals("Sales", charts[0].getChartTitle());
			assertEquals(2, charts[0].getSeries().length);
			// In .xls the autofilter range comes from the _FilterDatabase defined name, whose
			// formula checkPoi tests with the $ signs removed.
			checkPoi(s, p.getName("_FilterDatabase").getRefersToFormula());
		}
	}

	/** Each control's kind, place, text or items, linked cell and value. */
	private static String controls(Workbook2 b) throws Exception
	{
		List<String> out = new ArrayList<>();
		// The same index walk as in checkReadBack: the list's size gives the next object.
		for (GRObject o = b.getObject(0); o != null; o = b.getObject(out.size()))
		{
			String s = o.getType() + "@" + Math.round(o.getPos().getX1()) + "," + Math.round(o.getPos().getY2()) + " ";
			// List boxes and dropdowns loop over their items, each followed by |; any other
			// control runs once and adds its text.
			for (int i = 0; o.getType() == GRObject.eListBox || o.getType() == GRObject.eDropDown ? i < o.getItemCount() : i < 1; i++)
				s += o.getType() == GRObject.eListBox || o.getType() == GRObject.eDropDown ? o.getItem(i) + "|" : o.getText();
			// A control with no linked cell reads back as -1,-1.
			out.add(s + " " + o.getCellRow() + "," + o.getCellCol() + " " + o.getValue());
		}
		return out.toString();
	}

	@Test
	void xlsControlsRoundTrip() throws Exception
	{
		Workbook2 wb = new Workbook2();
		// Five controls placed 100 units apart. The first three get captions; the list box and
		// dropdown get two items each and setSelection(2), which reads back as value 2.
		short[] types = { GRObject.eButton, GRObject.eCheckBox, GRObject.eRadioButton, GRObject.eListBox, GRObject.eDropDown };
		for (int i = 0; i < types.length; i++)
		{
			GRObject o = wb.addObject(types[i], 10 + 100 * i, 20, 90 + 100 * i, 60);
			if (i < 3)
				o.setText("Caption " + i);
			else
			{
				o.addItem("red");
				o.addItem("green " + i);
				o.setSelection(2);
			}
			// Every control but the button is linked to row 5 in column i, so the button keeps
			// -1,-1.
			if (i > 0)
				o.setCell(GRObject.eCellValue, 5, i);
		}
		// Only the check box (object 1) gets value 1; the radio button reads 0.
		wb.getObject(1).setValue(1);
		String file = new File(dir, "controls.xls").getPath();
		wb.write(file, (short) 11);
		Workbook2 r = new Workbook2();
		r.read(file);
		// The X1 values 10 to 410 and the Y2 of 60 come back exact for each control.
		assertEquals("[6@10,60 Caption 0 -1,-1 0, 10@110,60 Caption 1 5,1 1, 13@210,60 Caption 2 5,2 0, "
			+ "11@310,60 red|green 3| 5,3 2, 9@410,60 red|green 4| 5,4 2]", controls(r));
		// Comparing the source string with the read-back string catches a field lost in the save,
		// not only the values listed above.
		assertEquals(controls(wb), controls(r));
		try (Workbook p = WorkbookFactory.create(new File(file)))
		{
			// POI sees all five controls as children of the sheet's drawing.
			assertEquals(5, ((HSSFSheet) p.getSheetAt(0)).getDrawingPatriarch().getChildren().size());
		}
	}

	@Test
	void chartSheetRoundTrip() throws Exception
	{
		Workbook2 wb = book();
		// Moves the chart of object 5 onto a chart sheet named Chart1, which the assertions below
		// find as sheet 0.
		wb.setChartLocation((ChartObject) wb.getObject(5).getShapeImpl(), 0, true, "Chart1");
		// Sheet 0 is selected before the print settings, so they apply to the chart sheet.
		wb.setSheet(0);
		wb.setPrintHeader("&L&A");
		wb.setPrintFooter("&CFoot");
		wb.setPrintLeftMargin(1.25);
		wb.setPrintLandscape(true);
		Workbook2[] back = saveBoth(wb, "c");
		for (Workbook2 b : back)
		{
			b.setSheet(0);
			// On a chart sheet the chart is reached through the sheet, not through getObject.
			ChartObject chart = b.sheetImpl().getChartSheetFcChartImpl();
			// its header, footer, margins and setup go through both saves
			assertEquals("Chart1 true 2 Sales &L&A &CFoot 1.25 true", b.getSheetName(0) + " " + b.sheetImpl().isChartSheet() + " "
				+ chart.getChart().getSeriesCount() + " " + chart.getTitle() + " " + b.getPrintHeader() + " " + b.getPrintFooter() + " "
				+ b.getPrintLeftMargin() + " " + b.isPrintLandscape());
		}
		try (Workbook p = WorkbookFactory.create(new File(dir, "c.xls"));
			Workbook px = WorkbookFactory.create(new File(dir, "c.xlsx")))
		{
			// POI finds exactly one chart on the .xls chart sheet.
			assertEquals(1, HSSFChart.getSheetCharts((HSSFSheet) p.getSheetAt(0)).length);
			XSSFChartSheet s = (XSSFChartSheet) px.getSheetAt(0);
			// For .xlsx the header, left margin and landscape setting are read straight from the
			// chart sheet's XML; the footer is checked only through the read-back.
			assertEquals("Sales &L&A 1.25 true", s.getDrawingPatriarch().getCharts().get(0).getTitleText().getString() + " "
				+ s.getCTChartsheet().getHeaderFooter().getOddHeader() + " " + s.getCTChartsheet().getPageMargins().getLeft() + " "
				+ s.getCTChartsheet().xmlText().contains("orientation=\"landscape\""));
		}
	}

	/** A comment read from an .xls (made by POI) goes through .xls and .xlsx saves: POI and a read back find its cell, author and text, the box hidden; a shape added after the .xlsx read takes an object id of its own. */
	@Test
	void commentIsKeptThroughBothSaves() throws Exception
	{
		File in = new File(dir, "in.xls");
		try (HSSFWorkbook p = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(in))
		{
			// The box is anchored on columns 2 to 4 and rows 1 to 5, but the comment is linked to
			// row 2, column 1 (B3), the cell that the read-back and the POI checks expect.
			HSSFComment c = p.createSheet("S").createDrawingPatriarch().createCellComment(new HSSFClientAnchor(0, 0, 0, 0, (short) 2, 1, (short) 4, 5));
			c.setRow(2);
			c.setColumn(1);
			c.setAuthor("Ann");
			c.setString(new HSSFRichTextString("Check this"));
			p.write(out);
		}
		Workbook2 wb = new Workbook2();
		wb.read(in.getPath());
		Workbook2[] back = saveBoth(wb, "n");
		for (Workbook2 b : back)
		{
			// The comment is object 0, an AutoShape that reports isComment as true while the
			// object itself is not visible.
			AutoShape s = (AutoShape) b.getObject(0).getShapeImpl();
			assertEquals("true false 2 1 Ann Check this", s.isComment() + " " + b.getObject(0).isVisible() + " " + s.getRow() + " " + s.getCol() + " "
				+ s.getAuthor() + " " + s.m_ct.getText());
		}
		back[1].addObject(GRObject.eCheckBox, 10, 10, 50, 30);   // a shape added later takes no comment's object id
		// This overwrites the n.xls that saveBoth wrote, so the later POI check on n.xls reads the
		// book with the check box.
		back[1].write(new File(dir, "n.xls").getPath(), (short) 11);
		List<Integer> ids = new ArrayList<>();
		// Scans the raw record stream. The first subrecord of each object record holds its object
		// id, and the comment and the check box must read 1 and 2.
		for (Record o : RecordFactory.createRecords(new POIFSFileSystem(new File(dir, "n.xls")).createDocumentInputStream("Workbook")))
			if (o instanceof ObjRecord)
				ids.add(((CommonObjectDataSubRecord) ((ObjRecord) o).getSubRecords().get(0)).getObjectId());
		assertEquals("[1, 2]", ids.toString());
		// n.xlsx still holds the saveBoth output, without the check box.
		for (String f : new String[] { "n.xls", "n.xlsx" })
			try (Workbook p = WorkbookFactory.create(new File(dir, f)))
			{
				Comment c = p.getSheetAt(0).getCellComment(new CellAddress("B3"));
				assertEquals("Ann Check this", c.getAuthor() + " " + c.getString().getString());
			}
	}

	@Test
	void xlsxRoundTrip() throws Exception
	{
		Workbook2 wb = book();
		String file = new File(dir, "b.xlsx").getPath();
		wb.writeXLSX(file);
		Workbook2 r = new Workbook2();
		r.readXLSX(file);
		checkReadBack(r, png(wb));
		try (Workbook p = WorkbookFactory.create(new File(file)))
		{
			XSSFSheet s = (XSSFSheet) p.getSheetAt(0);
			List<String> shapes = new ArrayList<>();
			// Each simple shape shows its shape type number followed by its text, which is empty
			// except in the text box; the picture shows its byte length and the chart its graphic
			// frame.
			for (Object shape : s.getDrawingPatriarch())
				shapes.add(shape instanceof XSSFSimpleShape ? ((XSSFSimpleShape) shape).getShapeType() + ((XSSFSimpleShape) shape).getText()
					: shape instanceof XSSFPicture ? "picture " + ((XSSFPicture) shape).getPictureData().getData().length
					: shape instanceof XSSFGraphicFrame ? "chart" : shape.getClass().getSimpleName());
			// The rectangle and the text box both report shape type 5.
			assertEquals("[5, 35, 1, 5Hello box, picture " + png(wb).length + ", chart]", shapes.toString());
			// Both series sit in the first series group of the first chart.
			assertEquals(2, s.getDrawingPatriarch().getCharts().get(0).getChartSeries().get(0).getSeriesCount());
			assertEquals("Sales", s.getDrawingPatriarch().getCharts().get(0).getTitleText().getString());
			// In .xlsx the filter range is the worksheet's autoFilter ref, prefixed with Sheet1!
			// so that checkPoi can test it as it does the .xls name.
			checkPoi(s, "Sheet1!" + s.getCTWorksheet().getAutoFilter().getRef());
		}
	}

	/** A text box's runs (font, size, bold, colour of "Red", "Green" and "Big") and its alignment go through both saves. */
	@Test
	void textBoxKeepsItsRunsAndAlignment() throws Exception
	{
		Workbook2 wb = new Workbook2();
		GRObject box = wb.addObject(GRObject.eText, 10, 10, 200, 80);
		// Offsets are inclusive character positions: 0 to 2 is Red, 3 to 7 is Green and 8 to 10 is
		// Big.
		box.setText("RedGreenBig");
		box.setFontColor(0xFF0000, 0, 2);
		box.setFontBold(true, 0, 2);
		box.setFontColor(0x008000, 3, 7);
		box.setFontName("Courier New", 8, 10);
		box.setFontSize(320, 8, 10);
		box.setHorizontalAlignment(2);
		box.setVerticalAlignment(3);
		for (Workbook2 b : saveBoth(wb, "t"))
		{
			GRObject o = b.getObject(0);
			// The Red run was given no font name and reads back as Arial; bold reads 1 for Red and
			// 0 for Green.
			assertEquals("Arial 1 ff0000 0 8000 Courier New 320 2 3", o.getFontName(0, 2) + " " + o.getFontBold(0, 2) + " "
				+ Integer.toHexString(o.getFontColor(0, 2)) + " " + o.getFontBold(3, 7) + " " + Integer.toHexString(o.getFontColor(3, 7))
				+ " " + o.getFontName(8, 10) + " " + o.getFontSize(8, 10) + " " + o.getHorizontalAlignment() + " " + o.getVerticalAlignment());
		}
		try (Workbook p = WorkbookFactory.create(new File(dir, "t.xls")))
		{
			HSSFTextbox t = (HSSFTextbox) ((HSSFSheet) p.getSheetAt(0)).getDrawingPatriarch().getChildren().get(0);
			// The font index of the first formatting run gives Red's font in the .xls: bold, with
			// a red component of 255.
			HSSFFont red = ((HSSFWorkbook) p).getFontAt(t.getString().getFontOfFormattingRun(0));
			// POI counts three formatting runs, one each for Red, Green and Big.
			assertEquals("3 2 3 true 255", t.getString().numFormattingRuns() + " " + t.getHorizontalAlignment() + " "
				+ t.getVerticalAlignment() + " " + red.getBold() + " " + red.getHSSFColor((HSSFWorkbook) p).getTriplet()[0]);
		}
	}

	/** A text box in a font whose name has an ampersand is saved as .xlsx that this reader and POI open. */
	@Test
	void textBoxFontNameWithAnAmpersandIsSaved() throws Exception
	{
		Workbook2 wb = new Workbook2();
		GRObject box = wb.addObject(GRObject.eText, 10, 10, 200, 80);
		box.setText("Fish");
		// In the drawing XML of the .xlsx the ampersand has to be written escaped.
		box.setFontName("Fish & Chips", 0, 3);
		// Index 1 of saveBoth's result is the book read back from amp.xlsx.
		Workbook2 back = saveBoth(wb, "amp")[1];
		assertEquals("Fish & Chips", back.getObject(0).getFontName(0, 3));
		try (Workbook p = WorkbookFactory.create(new File(dir, "amp.xlsx")))
		{
			// POI parses the drawing and finds its single shape.
			assertEquals(1, ((XSSFSheet) p.getSheetAt(0)).getDrawingPatriarch().getShapes().size());
		}
	}

	/** POI's .xls text boxes, "plain BOLD" with one run (bold) from 6 and "plain" in the book's font, keep their text and fonts in .xls and .xlsx ("plain " not bold). */
	@Test
	void textBoxRunsAreWrittenFromTheStartInTheirFonts() throws Exception
	{
		File xls = new File(dir, "in.xls"), xlsx = new File(dir, "out.xlsx");
		try (HSSFWorkbook p = new HSSFWorkbook())
		{
			HSSFSheet s = p.createSheet();
			HSSFFont bold = p.createFont();
			bold.setBold(true);
			// i is 0 for the bold box in rows 1 to 5 and 1 for the plain box in rows 7 to 11, each
			// anchored on columns 1 to 4.
			for (int i = 0; i < 2; i++)
			{
				HSSFRichTextString t = new HSSFRichTextString(i == 0 ? "plain BOLD" : "plain");
				// The end of POI's applyFont is exclusive, so 6 to 10 bolds BOLD and leaves the
				// six characters before it plain.
				if (i == 0)
					t.applyFont(6, 10, bold);
				s.createDrawingPatriarch().createTextbox(new HSSFClientAnchor(0, 0, 0, 0, (short) 1, 1 + 6 * i, (short) 4, 5 + 6 * i)).setString(t);
			}
			p.write(xls);
		}
		Workbook2 wb = new Workbook2();
		wb.read(xls.getPath());
		// Characters 0 to 5, "plain ", must read as not bold after each save.
		for (Workbook2 b : saveBoth(wb, "out"))
			assertEquals(0, b.getObject(0).getFontBold(0, 5));
		try (Workbook p = WorkbookFactory.create(xlsx))
		{
			List<XSSFShape> shapes = ((XSSFSheet) p.getSheetAt(0)).getDrawingPatriarch().getShapes();
			// Shape 1 is the plain box, whose one run must carry the book's default font, Arial at
			// 10.
			XSSFTextRun plain = ((XSSFSimpleShape) shapes.get(1)).getTextParagraphs().get(0).getTextRuns().get(0);
			XSSFTextRun first = ((XSSFSimpleShape) shapes.get(0)).getTextParagraphs().get(0).getTextRuns().get(0);
			// The first box's text comes back whole, and its first run, "plain ", is not bold.
			assertEquals("plain BOLD false plain Arial 10.0", ((XSSFSimpleShape) shapes.get(0)).getText() + " " + first.isBold() + " " + plain.getText()
				+ " " + plain.getFontFamily() + " " + plain.getFontSize());
		}
	}

	/**
	 * The line and fill colours of a text box and a rectangle, an unfilled rectangle without a line, and an oval's line
	 * weight, dash and pattern in two colours come back from both saves, and POI sees them; a dash that POI adds to the
	 * line that has none leaves it none, and one the writer does not use reads as the nearest.
	 */
	@Test
	void shapeLineAndFillColoursAreKept() throws Exception
	{
		Workbook2 wb = new Workbook2();
		for (int i = 0; i < 2; i++)
		{
			// Objects 0 and 1 are a text box and a rectangle with the same line and fill colours.
			GRObject o = wb.addObject(i == 0 ? GRObject.eText : GRObject.eRectangle, 10, 10 + 90 * i, 100, 60 + 100 * i);
			o.setLineColor(0x445566);
			o.setPatternFG(0x33AA55);
		}
		// Objects 2 and 3 get the pattern, line style and weight values that the second assertion
		// in the loop expects after each save.
		GRObject o = wb.addObject(GRObject.eRectangle, 10, 200, 100, 250), p = wb.addObject(GRObject.eOval, 10, 300, 100, 360);
		o.setPattern((short) 0);
		o.setLineStyle((short) 5);
		p.setLineWeight(40);
		p.setLineStyle((short) 2);
		p.setPattern((short) 5);
		p.setPatternFG(0x0000FF);
		p.setPatternBG(0xFFFF00);
		for (Workbook2 b : saveBoth(wb, "l"))
		{
			for (int i = 0; i < 2; i++)
				assertEquals("445566 33aa55", Integer.toHexString(b.getObject(i).getLineColor()) + " " + Integer.toHexString(b.getObject(i).getPatternFG()));
			assertEquals("0 5 40 2 5 ff ffff00", b.getObject(2).getPattern() + " " + b.getObject(2).getLineStyle() + " " + b.getObject(3).getLineWeight() + " "
				+ b.getObject(3).getLineStyle() + " " + b.getObject(3).getPattern() + " " + Integer.toHexString(b.getObject(3).getPatternFG()) + " "
				+ Integer.toHexString(b.getObject(3).getPatternBG()));
		}
		try (Workbook x = WorkbookFactory.create(new File(dir, "l.xls")))
		{
			HSSFShape s = ((HSSFSheet) x.getSheetAt(0)).getDrawingPatriarch().getChildren().get(1);
			// POI returns the .xls colours with the first and last bytes swapped: 0x445566 reads
			// as 665544 and 0x33AA55 as 55aa33.
			assertEquals("665544 55aa33", Integer.toHexString(s.getLineStyleColor()) + " " + Integer.toHexString(s.getFillColor()));
		}
		try (Workbook x = WorkbookFactory.create(new File(dir, "l.xlsx")))
		{
			List<XSSFShape> shapes = ((XSSFSheet) x.getSheetAt(0)).getDrawingPatriarch().getShapes();
			CTShapeProperties t = ((XSSFSimpleShape) shapes.get(1)).getCTShape().getSpPr();
			// In .xlsx the srgbClr bytes are compared as hex in the order given.
			assertEquals("445566 33aa55", Hex.encodeHexString(t.getLn().getSolidFill().getSrgbClr().getVal()) + " "
				+ Hex.encodeHexString(t.getSolidFill().getSrgbClr().getVal()));
			((XSSFSimpleShape) shapes.get(2)).getCTShape().getSpPr().getLn().addNewPrstDash().setVal(STPresetLineDashVal.DASH);
			((XSSFSimpleShape) shapes.get(3)).getCTShape().getSpPr().getLn().getPrstDash().setVal(STPresetLineDashVal.SYS_DOT);
			// m.xlsx holds the edits made just above: a DASH added to the line of object 2, and
			// the existing preset dash of object 3 set to SYS_DOT. getPrstDash finds a dash there,
			// so line style 2 was saved as a preset dash.
			try (FileOutputStream out = new FileOutputStream(new File(dir, "m.xlsx")))
			{
				x.write(out);
			}
		}
		Workbook2 m = new Workbook2();
		m.readXLSX(new File(dir, "m.xlsx").getPath());
		// Object 2 still reads line style 5, and object 3 reads 2 again.
		assertEquals("5 2", m.getObject(2).getLineStyle() + " " + m.getObject(3).getLineStyle());
	}

	/** wb saved as name.xls and name.xlsx, and each read back. */
	private Workbook2[] saveBoth(Workbook2 wb, String name) throws Exception
	{
		// Both files are written before either is read. Index 0 of the result is the .xls
		// read-back and index 1 the .xlsx one.
		wb.write(new File(dir, name + ".xls").getPath(), (short) 11);
		wb.writeXLSX(new File(dir, name + ".xlsx").getPath());
		Workbook2 r = new Workbook2(), rx = new Workbook2();
		r.read(new File(dir, name + ".xls").getPath());
		rx.readXLSX(new File(dir, name + ".xlsx").getPath());
		return new Workbook2[] { r, rx };
	}

	private static void checkPoi(Sheet s, String filter)
	{
		// Row 5, column 1 is B6.
		assertEquals("http://example.com/a?b=1&c=2", s.getHyperlink(5, 1).getAddress());
		// The list rule's region is E1:E2 because the decimal rule took E3; POI counts four
		// validations in all.
		assertEquals("E1:E2 4", s.getDataValidations().get(0).getRegions().getCellRangeAddress(0).formatAsString() + " "
			+ s.getDataValidations().size());
		assertEquals("[a, b, c]", Arrays.toString(s.getDataValidations().get(0).getValidationConstraint().getExplicitListValues()));
		DataValidationConstraint whole = s.getDataValidations().get(1).getValidationConstraint();
		assertEquals("1 10", whole.getOperator() + " " + whole.getFormula2());
		// The $ signs are removed before comparing, so $A$1:$C$4 and A1:C4 both pass; the filter
		// string is the failure message.
		assertTrue(filter.replace("$", "").endsWith("Sheet1!A1:C4"), filter);
	}
}
