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

	/** The selected shape at index, or null past the selection. */
	public ShapeBase getSelection(int index)
	{
		return index >= 0 && index < m_shapes.size() ? m_shapes.get(index) : null;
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
		// m_nType is left as it was after a clear.
		m_focus = null;
	}

	public void setSelection(ShapeBase shape, short type) throws ShapeException
	{
		// A refusal throws here, before the selection changes.
		container.getClient().checkAllowSelection(shape, type);
		m_shapes.clear();
		m_shapes.add(shape);
		m_focus = shape;
		m_nType = type;
	}

	public void addSelection(ShapeBase shape, short type) throws ShapeException
	{
		container.getClient().checkAllowSelection(shape, type);
		// A shape already selected is not added twice, but it still becomes the focus and sets the
		// type.
		if (!m_shapes.contains(shape))
			m_shapes.add(shape);
		m_focus = shape;
		m_nType = type;
	}
}
