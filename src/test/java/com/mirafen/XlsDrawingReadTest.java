/*
 * Builds .xls books in memory with POI's HSSF drawing API, reads them into a model with
 * readFromBlob, and checks the drawn objects through getObject by index. The first test checks the
 * shapes' order, types, the oval's line colour and anchor cells and offset, the text box's string
 * and the picture's bytes. The second reads two books in turn into one model, each also written
 * with writeToBlob and read back, to show that the second book's picture replaces the first.
 */
package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFSimpleShape;
import org.apache.poi.hssf.usermodel.HSSFTextbox;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Workbook;
import org.junit.jupiter.api.Test;

import R.CellAnchor;
import R.Workbook2;

/**
 * An Excel 97 book with a picture, an oval and a text box comes in with its drawing: the shapes
 * in order, their anchors, the oval's colours, the text and the picture's bytes.
 */
class XlsDrawingReadTest
{
	@Test
	void readsPictureShapeAndTextBox() throws Exception
	{
		BufferedImage img = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFPatriarch p = wb.createSheet("S").createDrawingPatriarch();
		int pic = wb.addPicture(png.toByteArray(), Workbook.PICTURE_TYPE_PNG);
		// HSSFClientAnchor takes dx1, dy1, dx2, dy2, then col1, row1, col2, row2.
		p.createPicture(new HSSFClientAnchor(0, 0, 0, 0, (short) 1, 1, (short) 3, 4), pic);
		HSSFSimpleShape oval = p.createSimpleShape(new HSSFClientAnchor(0, 0, 512, 128, (short) 4, 2, (short) 6, 5));
		oval.setShapeType(HSSFSimpleShape.OBJECT_TYPE_OVAL);
		// Given here as 0x0000FF, it comes back below as 0xFF0000, so the two sides order the
		// colour bytes oppositely.
		oval.setLineStyleColor(0x0000FF);
		HSSFTextbox box = p.createTextbox(new HSSFClientAnchor(0, 0, 0, 0, (short) 0, 8, (short) 3, 10));
		box.setString(new HSSFRichTextString("Note here"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		wb.close();

		Workbook2 m = new View().getBookModel();
		m.readFromBlob(out.toByteArray());
		// Shapes come back in the order created: picture 0, oval 1, text box 2.
		assertEquals(GRObject.ePicture, m.getObject(0).getType());
		assertArrayEquals(png.toByteArray(), m.getObject(0).getImage());
		GRObject o = m.getObject(1);
		assertEquals(GRObject.eOval, o.getType());
		assertEquals(0xFF0000, o.getLineColor());
		CellAnchor a = (CellAnchor) o.getShapeImpl().getClientAnchor();
		assertEquals(4, a.getCol1());
		assertEquals(5, a.getRow2());
		// m_nC2 keeps the 512 offset given as dx2 within the anchor's end column.
		assertEquals(512, a.m_nC2);
		assertEquals("Note here", m.getObject(2).getText());
	}

	@Test
	void aSecondBookReadShowsAndSavesItsOwnPicture() throws Exception
	{
		Workbook2 m = new View().getBookModel();
		// Two colours make two different pictures; after each read, write and read again, the
		// model must show the picture of the book just read, not the one before.
		for (int rgb : new int[] { 0xFF0000, 0x0000FF })
		{
			BufferedImage img = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
			img.setRGB(0, 0, rgb);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(img, "png", png);
			HSSFWorkbook wb = new HSSFWorkbook();
			wb.createSheet("S").createDrawingPatriarch().createPicture(new HSSFClientAnchor(0, 0, 0, 0, (short) 1, 1, (short) 3, 4),
				wb.addPicture(png.toByteArray(), Workbook.PICTURE_TYPE_PNG));
			m.readFromBlob(XlsReadTest.bytes(wb));
			m.readFromBlob(m.writeToBlob());
			assertArrayEquals(png.toByteArray(), m.getObject(0).getImage());
		}
	}
}
