package app.props;

import java.util.ArrayList;

import text.collation.ShapeException;

/**
 * The shapes selected in a drawing view; the focus is the one that takes the keyboard.
 */
public class ShapeSelection
{
	/** The drawing whose shapes are selected (the active sheet's). */
	public ShapeContainer container;
	private final ArrayList<ShapeBase> m_shapes = new ArrayList<ShapeBase>();
	private ShapeBase m_focus;
	private short m_nType;

	public ShapeSelection(ShapeContainer container)
	{
		this.container = container;
	}

	public int getSelectionCount()
	{
		return m_shapes.size();
	}

	public ShapeBase getSelection(int index)
	{
		return m_shapes.get(index);
	}

	public ShapeBase getFocus()
	{
		return m_focus;
	}

	public short getSelectionType()
	{
		return m_nType;
	}

	public void clearSelection()
	{
		m_shapes.clear();
		m_focus = null;
	}

	public void setSelection(ShapeBase shape, short type) throws ShapeException
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void addSelection(ShapeBase shape, short type) throws ShapeException
	{
		throw new UnsupportedOperationException("not joined yet");
	}
}
