package R;

import app.props.ShapeBase;

import com.mirafen.GRObject;

/**
 * The client data that a sheet or chart keeps for each of its shapes: the object id and the
 * public GRObject handle.
 */
public class ShapeClientData
{
	public final ShapeBase m_shape;
	public int m_nID;
	private GRObject m_object;

	public ShapeClientData(ShapeBase shape)
	{
		m_shape = shape;
	}

	public int getID()
	{
		return m_nID;
	}

	/**
	 * Made on first use, then the same handle each time.
	 */
	public GRObject getGRObject()
	{
		if (m_object == null)
			m_object = new GRObject(m_shape);
		return m_object;
	}

	// The formulas of the shape's client data (a control's links); they come with the drawing-object issue.
	public int getFormulaCount()
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public FormulaContainer getFormulaContainer(int index)
	{
		throw new UnsupportedOperationException("not joined yet");
	}
}
