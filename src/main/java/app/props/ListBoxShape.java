package app.props;

import text.collation.CopyContext;
import text.collation.Registrant;

import com.mirafen.CellException;

import java.io.InputStream;

/**
 * A picture shape.
 */
public class ListBoxShape extends ShapeBase
{
	private ImageRecord m_image;
	private R.ControlModel m_lbm;

	protected ListBoxShape(ListBoxShape src, CopyContext context)
	{
		super(src, context);
	}

	public ListBoxShape(ShapeContainer container, ClientAnchor anchor)
	{
		super(container, anchor, (short) 3);
	}

	@Override
	protected void copyFrom(Registrant source, CopyContext context)
	{
		super.copyFrom(source, context);
		m_image = ((ListBoxShape) source).m_image;
		m_lbm = ((ListBoxShape) source).m_lbm;
	}

	/** The model of the ActiveX control that the picture shows. */
	public void setLbm(R.ControlModel model)
	{
		m_lbm = model;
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
		throw new UnsupportedOperationException("not joined yet");
	}

	public boolean hasImage()
	{
		return m_image != null && m_image.m_data != null;
	}

	public byte[] getImage()
	{
		return m_image.m_data;
	}

	public void initFromOldObj(byte[] data) throws CellException
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void initFromOldObj(InputStream in) throws CellException
	{
		throw new UnsupportedOperationException("not joined yet");
	}
}
