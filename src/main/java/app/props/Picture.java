package app.props;

import text.collation.CopyContext;
import text.collation.Registrant;

import com.mirafen.CellException;

import java.io.IOException;
import java.io.InputStream;

import R.ControlModel;

import app.graphics.Margins;

/**
 * A picture shape.
 */
public class Picture extends ShapeBase
{
	private ImageRecord m_image;
	private ControlModel m_controlModel;

	protected Picture(Picture src, CopyContext context)
	{
		super(src, context);
	}

	public Picture(ShapeContainer container, ClientAnchor anchor)
	{
		super(container, anchor, (short) 3);
	}

	/** A picture read from a file, with its shape id. */
	public Picture(ShapeContainer container, int shid, GroupShape group) throws Exception
	{
		super(container, shid, group, (short) 3, null);
	}

	@Override
	protected void copyFrom(Registrant source, CopyContext context)
	{
		super.copyFrom(source, context);
		// The image record and control model are shared with the source, not copied.
		m_image = ((Picture) source).m_image;
		m_controlModel = ((Picture) source).m_controlModel;
	}

	/** The model of the ActiveX control that the picture shows. */
	public void setControlModel(ControlModel model)
	{
		m_controlModel = model;
	}

	// The crop of each side as a part of the picture (properties 256-259, 16.16 fixed point).
	public double getCropTop()
	{
		return getDouble((short) 256);
	}

	public double getCropBottom()
	{
		return getDouble((short) 257);
	}

	public double getCropLeft()
	{
		return getDouble((short) 258);
	}

	public double getCropRight()
	{
		return getDouble((short) 259);
	}

	public void setCropTop(double part)
	{
		putDouble((short) 256, part);
	}

	public void setCropBottom(double part)
	{
		putDouble((short) 257, part);
	}

	public void setCropLeft(double part)
	{
		putDouble((short) 258, part);
	}

	public void setCropRight(double part)
	{
		putDouble((short) 259, part);
	}

	/**
	 * The place the whole picture would take without its crop, from the place cropped shows it in
	 * (a side cropped by the part c of the picture is c times the whole size in from its edge).
	 */
	public void calculateNoCropRect(Margins cropped, Margins noCrop)
	{
		// h and v are the visible parts across and down. With left and right crops of 0.1 and a
		// place 80 wide, h = 0.8, w = 100, and left moves 10 out.
		double h = 1 - getCropLeft() - getCropRight(), v = 1 - getCropTop() - getCropBottom();
		// When a side is cropped whole or more (h or v at most 0), the size is kept, so there is
		// no division by zero and no negative size.
		double w = h > 0 ? cropped.getWidth() / h : cropped.getWidth();
		double ht = v > 0 ? cropped.getHeight() / v : cropped.getHeight();
		int left = cropped.left - (int) Math.round(getCropLeft() * w);
		int top = cropped.top - (int) Math.round(getCropTop() * ht);
		noCrop.set(left, top, left + (int) Math.round(w), top + (int) Math.round(ht));
	}

	public ImageRecord getImageObj()
	{
		return m_image;
	}

	public void setImage(ImageRecord image)
	{
		m_image = image;
	}

	public void setImageData(byte[] data)
	{
		m_image = new ImageRecord(data, false);
		invalidate();
	}

	public boolean hasImage()
	{
		// Check this before getImage, which reads through m_image.
		return m_image != null && m_image.m_data != null;
	}

	public byte[] getImage()
	{
		return m_image.m_data;
	}

	/** A picture given as bytes (null clears it); the shape keeps its place. */
	public void initFromOldObj(byte[] data) throws CellException
	{
		setImageData(data);
		// setImageData only asks for a redraw, so the drawing is marked modified here.
		m_dg.setModified();
	}

	public void initFromOldObj(InputStream in) throws CellException
	{
		try (InputStream stream = in)
		{
			// The stream is closed in all cases. A read error clears the picture instead of
			// throwing.
			initFromOldObj(stream.readAllBytes());
		}
		catch (IOException e)
		{
			initFromOldObj((byte[]) null);
		}
	}
}
