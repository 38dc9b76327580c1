package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import R.Workbook2;

/**
 * A range of the window's sheet exported as an image and read back.
 */
class RangeImageTest
{
	@Test
	void writesARangeAsPngAndBmp() throws Exception
	{
		View view = new View();
		Workbook2 m = view.getBookModel();
		m.setText(0, 0, "Total");
		m.setNumber(1, 1, 12345);
		RangeImage range = new RangeImage(view, 0, 0, 2, 1);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		range.encode("png", null, out, 96, 96);
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
		// Two columns of 64 pixels and three rows of 20 at 96 dpi.
		assertEquals(range.getWidth(), img.getWidth());
		assertEquals(range.getHeight(), img.getHeight());
		assertEquals(0xffffffff, img.getRGB(img.getWidth() - 3, 2));
		assertTrue(dark(img, 0, 0, 64, 20) > 10, "the text of A1");
		assertTrue(dark(img, 64, 20, 64, 20) > 10, "the number in B2");
		assertEquals(0, dark(img, 0, 40, 128, 20));

		out.reset();
		range.encode("bmp", null, out, 192, 192);
		BufferedImage bmp = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(2 * img.getWidth(), bmp.getWidth());
		assertTrue(dark(bmp, 0, 0, 128, 40) > 20);
	}

	private static int dark(BufferedImage img, int x, int y, int w, int h)
	{
		int n = 0;
		for (int i = x; i < Math.min(x + w, img.getWidth()); i++)
			for (int j = y; j < Math.min(y + h, img.getHeight()); j++)
				n += (img.getRGB(i, j) & 0xff) < 128 ? 1 : 0;
		return n;
	}
}
