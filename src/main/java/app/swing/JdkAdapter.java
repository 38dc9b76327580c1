package app.swing;

import app.graphics.DrawContext;

import palette.ColorTable;

import text.collation.CollationSpec;

import ui.BaseAdapter;
import ui.PrintJob;
import ui.PrintRequest;
import ui.PrintSetup;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

/**
 * What the Swing adapters need from the JDK: draw contexts on component graphics, the font
 * names, focus and synthetic mouse events. One instance serves every adapter.
 */
public class JdkAdapter
{
	private String[] m_fontNames;

	public static JdkAdapter getJDKAdapter()
	{
		// The single instance is kept by SwingViewAdapter.
		return SwingViewAdapter.getJDKAdapter();
	}

	/**
	 * A context on a copy of g, or of the component's graphics when g is null; a component that
	 * is not shown yet gets an image's graphics, so text can still be measured.
	 */
	public DrawContext getDC(Component component, Graphics g, BaseAdapter adapter, boolean bDblBuff,
		CollationSpec group)
	{
		if (g == null && component != null)
		{
			// getGraphics gives null for a component not yet displayable; that falls to the image
			// below.
			g = component.getGraphics();
		}
		// create copies g, so setting the font here does not reach the caller's graphics.
		g = (g == null) ? new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics() : g.create();
		if (component != null)
		{
			g.setFont(component.getFont());
		}
		return new DrawContext(g, adapter);
	}

	public void releaseDC(DrawContext dc)
	{
		// Pair each getDC with this call.
		dc.dispose();
	}

	public synchronized String[] getAvailableFonts()
	{
		if (m_fontNames == null)
		{
			// Read once and kept until destroy.
			m_fontNames = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		}
		// A clone, so callers cannot change the cached array.
		return m_fontNames.clone();
	}

	public void setFocusable(Component component, boolean bFocusable)
	{
		component.setFocusable(bFocusable);
	}

	public MouseEvent createMouseEvent(Component source, int id, MouseEvent cause, int x, int y)
	{
		// Time, modifiers and click count come from cause; only source, id and point are new;
		// never a popup trigger.
		return new MouseEvent(source, id, cause.getWhen(), cause.getModifiers(), x, y,
			cause.getClickCount(), false);
	}

	/**
	 * An image to draw on: 8-bit indexed on the colors when they are given (at most 256), else
	 * RGB.
	 */
	public Image createImage(int depth, int[] colors, int width, int height)
	{
		// No colors, more than 256, or a depth other than 8 all give 24-bit RGB.
		if (colors == null || colors.length == 0 || colors.length > 256 || depth != 8)
			return new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		// Transparent index -1: no palette entry is transparent, and there is no alpha.
		IndexColorModel cm = new IndexColorModel(8, colors.length, colors, 0, false, -1, DataBuffer.TYPE_BYTE);
		return new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED, cm);
	}

	/** The image as a BufferedImage, drawn onto one when it is another kind of image. */
	public BufferedImage getImage(Image image)
	{
		if (image instanceof BufferedImage)
			return (BufferedImage)image;
		// ImageIcon loads the image first, so its width and height are known.
		ImageIcon icon = new ImageIcon(image);
		BufferedImage img = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics g = img.createGraphics();
		g.drawImage(icon.getImage(), 0, 0, null);
		g.dispose();
		return img;
	}

	/** Whether the image holds one palette index a byte for each pixel. */
	public boolean isByteImage(Image image)
	{
		// getPixelBytes relies on this test for its cast to a byte array.
		return image instanceof BufferedImage && ((BufferedImage)image).getType() == BufferedImage.TYPE_BYTE_INDEXED
			&& ((BufferedImage)image).getColorModel().getPixelSize() == 8;
	}

	/** The palette indices of a byte image, row by row; null for another kind of image. */
	public byte[] getPixelBytes(Image image)
	{
		if (!isByteImage(image))
			return null;
		BufferedImage img = (BufferedImage)image;
		// With this byte raster, getDataElements gives width times height bytes, row by row.
		return (byte[])img.getRaster().getDataElements(0, 0, img.getWidth(), img.getHeight(), null);
	}

	/** The palette of an indexed image, in index order. */
	public ColorTable getImagePalette(Image image)
	{
		// The image must be a BufferedImage with an IndexColorModel, else the cast throws
		// ClassCastException.
		IndexColorModel cm = (IndexColorModel)((BufferedImage)image).getColorModel();
		// The map may hold fewer than 256 entries; the table gets that many.
		int[] rgbs = new int[cm.getMapSize()];
		cm.getRGBs(rgbs);
		return new ColorTable(rgbs, false, true, false);
	}

	/** The ARGB pixels of the image, row by row. */
	public int[] getPixels(Image image)
	{
		BufferedImage img = getImage(image);
		// Scan width equals the image width, so row y starts at y times width.
		return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
	}

	public boolean isDispatchThread()
	{
		return SwingUtilities.isEventDispatchThread();
	}

	public PrintJob createPrintJob(PrintRequest job, Component host, SwingViewAdapter adapter,
		CollationSpec group, Object graphics)
	{
		// graphics is the PrinterJob to print with, or null for the default one
		return new SheetPrinter((PrintSetup)job, host, adapter, group, graphics);
	}

	/**
	 * Drops the cached font names; they are read again when next asked for.
	 */
	public synchronized void destroy()
	{
		m_fontNames = null;
	}
}
