package app.props;

import java.util.Arrays;
import javax.swing.undo.AbstractUndoableEdit;

import app.Resources;

/**
 * An undoable edit of a drawing: shapes inserted or deleted. Made before the command, it keeps
 * the drawing's top-level shapes as they were; undo puts them back (and keeps the shapes of after
 * the command for redo).
 */
public class PlotGroup extends AbstractUndoableEdit
{
	private static final long serialVersionUID = 1L;

	private final transient ShapeOptions m_view;
	private final transient ShapeContainer m_dg;
	private final String m_name;
	private transient Object[] m_shapes;

	private PlotGroup(ShapeOptions view, String name)
	{
		m_view = view;
		m_dg = view.shapeController.getActiveDrawing();
		m_name = name;
		// The snapshot is taken at construction, before the command changes the drawing.
		m_shapes = shapes(m_dg.getPatriarchGroupShape());
	}

	/** The edit of the drawing the view shows, with the name of resource nameId. */
	public static PlotGroup getInsDelShapeEdit(ShapeOptions view, int nameId)
	{
		return new PlotGroup(view, Resources.getResources(view.drawingGroup.getGroup()).getString(nameId));
	}

	private static Object[] shapes(GroupShape group)
	{
		// Only the first getShapeCount() entries are kept, and the array does not follow later
		// changes to the group.
		return Arrays.copyOf(group.m_shapes.getObjects(), group.getShapeCount());
	}

	@Override
	public String getPresentationName()
	{
		return m_name != null ? m_name : "";
	}

	@Override
	public void undo()
	{
		super.undo();
		swap();
	}

	@Override
	public void redo()
	{
		super.redo();
		swap();
	}

	// the drawing's shapes become the kept ones; shapes left out are marked deleted
	private void swap()
	{
		GroupShape patriarch = m_dg.getPatriarchGroupShape();
		Object[] now = shapes(patriarch);
		// The selection is cleared first, so it holds no shape that is about to be dropped.
		m_view.getSelection().clearSelection();
		for (Object o : now)
			((ShapeBase) o).deleted = true;
		patriarch.m_shapes.clear();
		for (Object o : m_shapes)
			patriarch.addShape((ShapeBase) o, patriarch.getShapeCount());
		for (Object o : m_shapes)
			((ShapeBase) o).deleted = false;
		// The shapes just taken out are kept for the next undo or redo, so the two calls
		// alternate.
		m_shapes = now;
		m_dg.invalidateObjLayout();
		m_dg.setModified();
	}
}
