package app.props;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import javax.imageio.ImageIO;

import text.collation.CopyContext;
import text.collation.CopyUtil;
import text.collation.ShapeException;
import ui.ClipFlavor;

import R.FloatingObject;
import R.SheetShapeAnchor;

/**
 * Shapes cut or copied to the clipboard: copies of the selected shapes, taken when they were cut
 * or copied, that each paste copies again into the active drawing of the view pasted in.
 */
public class ShapeClipContents
{
	public static final ClipFlavor eShapeFlavor = new ClipFlavor();

	final ShapeOptions m_view;
	private final List<ShapeBase> m_shapes = new ArrayList<ShapeBase>();

	public ShapeClipContents(ShapeOptions view)
	{
		m_view = view;
	}

	/** Copies the selected shapes, then deletes them from their drawing. */
	public void cut(ShapeOptions view) throws ShapeException
	{
		// The copies are taken before any delete, so the clipboard keeps the shapes as they were.
		copy(view);
		ShapeSelection sel = view.getSelection();
		// The shapes are gathered and the selection cleared before deleting, so no deleted shape
		// stays selected.
		List<ShapeBase> cut = new ArrayList<ShapeBase>();
		for (int i = 0; i < sel.getSelectionCount(); i++)
			cut.add(sel.getSelection(i));
		sel.clearSelection();
		for (ShapeBase shape : cut)
			shape.m_dg.deleteShape(shape);
	}

	/** Keeps copies of the selected shapes, back to front. */
	public void copy(ShapeOptions view)
	{
		ShapeSelection sel = view.getSelection();
		List<ShapeBase> shapes = new ArrayList<ShapeBase>();
		for (int i = 0; i < sel.getSelectionCount(); i++)
			shapes.add(sel.getSelection(i));
		// Back to front by place in each shape's own top group; a shape not directly in it
		// (indexOf -1) sorts first.
		shapes.sort(new Comparator<ShapeBase>()
		{
			public int compare(ShapeBase a, ShapeBase b)
			{
				return a.m_dg.getPatriarchGroupShape().m_shapes.indexOf(a)
					- b.m_dg.getPatriarchGroupShape().m_shapes.indexOf(b);
			}
		});
		// Earlier contents are dropped even when nothing is selected, which leaves the clipboard
		// empty.
		m_shapes.clear();
		for (ShapeBase shape : shapes)
			m_shapes.add(copyShape(shape, shape.m_dg));
	}

	/** Adds copies of the shapes to the view's active drawing, in front, and selects them. */
	public void paste(ShapeOptions view) throws ShapeException
	{
		ShapeContainer dg = view.shapeController.getActiveDrawing();
		// Checked before the selection is cleared, so a refused paste keeps the selection.
		dg.getClient().checkAllowNewShapes();
		ShapeSelection sel = view.getSelection();
		sel.clearSelection();
		for (ShapeBase shape : m_shapes)
		{
			// Copied again on each paste, so two pastes give two sets of shapes with their own
			// ids.
			ShapeBase copy = copyShape(shape, dg);
			dg.addShape(copy);
			sel.addSelection(copy, (short) 0);
		}
		// Layout is invalidated once, after all the copies are in.
		dg.invalidateObjLayout();
		dg.setModified();
	}

	/**
	 * Adds a picture of the image bytes at the top left of the view's active drawing, at its size in
	 * pixels (96 a inch; a picture that ImageIO cannot measure gets 1 by 1 inch), and selects it.
	 */
	public static void pasteImage(ShapeOptions view, byte[] image) throws ShapeException
	{
		// 72 points is one inch; a null from ImageIO or an IOException keeps that size.
		double width = 72, height = 72;
		try
		{
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(image));
			if (img != null)
			{
				// 0.75 points a pixel at 96 pixels an inch: 200 by 100 pixels gives 150 by 75
				// points.
				width = img.getWidth() * 0.75;
				height = img.getHeight() * 0.75;
			}
		}
		catch (IOException e)
		{
			// the picture keeps the size of one inch
		}
		ShapeContainer dg = view.shapeController.getActiveDrawing();
		ClientAnchor anchor = dg.getClient().getClientAnchor(null,
			new SheetShapeAnchor(0, 0, width, height, FloatingObject.eMove));
		ShapeBase picture = dg.addPicture(image, anchor);
		view.getSelection().clearSelection();
		view.getSelection().addSelection(picture, (short) 0);
	}

	/** A copy of shape (with the shapes of a group) for the drawing dst: it has a new id there. */
	static ShapeBase copyShape(ShapeBase shape, ShapeContainer dst)
	{
		CopyContext context = new CopyContext();
		MsoColors.initCopyInfo(context, shape.m_dg, dst);
		context.setDstCopy(shape.m_dg, dst);
		ShapeBase copy = (ShapeBase) CopyUtil.clone(shape, context);
		renumber(copy, dst);
		return copy;
	}

	private static void renumber(ShapeBase shape, ShapeContainer dst)
	{
		// Every shape of the copy, group members too, takes a new handle from dst.
		shape.shapeId = dst.getHandleFactory().newHandle();
		shape.m_cd = null;
		// Otherwise a copy of a deleted shape would stay marked deleted.
		shape.deleted = false;
		if (shape instanceof GroupShape)
			for (int i = 0; i < ((GroupShape) shape).getShapeCount(); i++)
			{
				((GroupShape) shape).getShapeImpl(i).m_group = (GroupShape) shape;
				renumber(((GroupShape) shape).getShapeImpl(i), dst);
			}
	}
}
