package app.props;

import text.collation.CopyContext;
import text.collation.ObjectList;
import text.collation.Registrant;
import text.collation.ShapeNotFoundException;

import com.mirafen.CellException;

/**
 * A shape that holds other shapes in z-order, the first at the back. The patriarch of a drawing is
 * the group of its top-level shapes.
 */
public class GroupShape extends ShapeBase
{
	public ObjectList m_shapes = new ObjectList(ShapeBase.class);

	protected GroupShape(GroupShape src, CopyContext context)
	{
		super(src, context);
	}

	public GroupShape(ShapeContainer container, GroupShape parent)
	{
		// Family 4. A new group has no anchor until a shape that has one is added.
		super(container, (ClientAnchor) null, (short) 4);
		m_group = parent;
	}

	/** A group read from a file, with its shape id. */
	public GroupShape(ShapeContainer container, int shid, GroupShape parent) throws Exception
	{
		super(container, shid, parent, (short) 4, null);
	}

	public GroupShape(ShapeContainer container)
	{
		super(container, (ClientAnchor) null, (short) 4);
	}

	@Override
	protected void copyFrom(Registrant source, CopyContext context)
	{
		super.copyFrom(source, context);
		// The shape list is the one the context maps to the source's list, not the source list
		// itself.
		m_shapes = (ObjectList) context.getDstCopy(((GroupShape) source).m_shapes);
	}

	public void addShape(ShapeBase shape, int index)
	{
		// index is a z-order place: 0 is the back and getShapeCount() the front.
		m_shapes.insert(shape, index);
		shape.m_group = this;
	}

	/** Adds shape in front of the group's shapes; the group's anchor grows to hold its anchor. */
	public void addShape(ShapeBase shape, ShapeOptions options)
	{
		addShape(shape, getShapeCount());
		ClientAnchor anchor = shape.getClientAnchorReadOnly();
		if (anchor == null)
			return;
		if (getClientAnchorReadOnly() == null)
			setClientAnchorDirect((ClientAnchor) anchor.clone(null));
		else
			getClientAnchorReadOnly().union(anchor);
	}

	public ShapeApi getShape(int index)
	{
		return getShapeImpl(index).getAPI();
	}

	public ShapeBase getShapeImpl(int index)
	{
		return (ShapeBase) m_shapes.getObject(index);
	}

	public int getShapeCount()
	{
		return m_shapes.getSize();
	}

	public int getZOrderPosition(ShapeBase shape) throws CellException
	{
		return findShapeIndexWithException(shape);
	}

	public int findShapeIndexWithException(ShapeBase shape) throws ShapeNotFoundException
	{
		int index = m_shapes.indexOf(shape);
		// The shape is in another group or has been removed.
		if (index < 0)
			throw new ShapeNotFoundException();
		return index;
	}

	/** Counts the pictures that the group and each shape in it use. */
	public void setRefCounts(DocumentContext dgg)
	{
		super.setRefCounts(dgg);
		// Each shape counts its own pictures, and a nested group goes on down through its own
		// shapes.
		for (int i = 0; i < getShapeCount(); i++)
			getShapeImpl(i).setRefCounts(dgg);
	}
}
