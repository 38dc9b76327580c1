package R;

import app.props.ClientView;
import app.props.DrawingController;
import app.props.ShapeBase;
import app.props.ShapeClient;
import app.props.ShapeContainer;
import app.props.ShapeOptions;
import app.props.ShapeSelection;
import app.props.TextboxArea;
import app.props.TextboxController;
import app.props.TextboxView;
import app.swing.SwingViewAdapter;

import text.collation.PermissionException;
import text.collation.TextHolder;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import javax.swing.JTextArea;

/**
 * A sheet view as the drawing layer sees it: the drawing of its active sheet, the shapes selected
 * there (the sheet selection's drawing selection, the one the window paints and the mouse sets)
 * and one drawing controller for its drawing modes.
 */
public class SheetClientView implements ClientView
{
	public final SheetView m_view;
	private ShapeOptions m_drawingView;

	public SheetClientView(SheetView view)
	{
		m_view = view;
		// Registered so getTextboxView can find a view that shows a shape's drawing; the weak set
		// lets a dropped view be collected.
		s_views.add(this);
	}

	/** The views made, held weakly: a shape's text is edited in one that shows its drawing. */
	private static final Set<SheetClientView> s_views =
		Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

	public void getLock()
	{
		m_view.getSheet().getLock();
	}

	public void releaseLock()
	{
		m_view.getSheet().releaseLock();
	}

	public ShapeOptions getDrawingView()
	{
		// Made once, on first use. Its selection is looked up on every call, so it follows the
		// sheet selection rather than the one at creation.
		if (m_drawingView == null)
			m_drawingView = new ShapeOptions(m_view.getSheet().m_book.getDrawingGroupImpl(), this, getActiveDrawing(),
				getDrawingController(), m_view.getAdapter())
			{
				@Override
				public ShapeSelection getSelection()
				{
					return m_view.getSelection().getDrawingSelection();
				}
			};
		return m_drawingView;
	}

	/** The controller of the view's drawing modes (made without making the sheet a drawing). */
	public DrawingController getDrawingController()
	{
		if (m_controller == null)
			m_controller = new DrawingController(m_view);
		return m_controller;
	}

	private DrawingController m_controller;

	public ShapeContainer getActiveDrawing()
	{
		return m_view.getSheet().getDrawingImpl();
	}

	public ShapeClient getActiveDrawingClient()
	{
		return m_view.getSheet().getDrawingClient();
	}

	public void checkAllowSelection(ShapeBase shape, short selectionType) throws PermissionException
	{
		getActiveDrawingClient().checkAllowSelection(shape, selectionType);
	}

	/** Shapes may be pasted on a sheet that is not protected. */
	public boolean canEditPasteShapes()
	{
		return !m_view.getSheet().isProtected;
	}

	/** Whether textbox is the text of the shape whose text this view edits in place. */
	public boolean isEditTextbox(TextHolder textbox)
	{
		return textbox != null && m_editShape != null && m_editShape.m_ct == textbox;
	}

	/** The text area over the shape whose text is edited, or null. */
	public TextboxArea getEditTextboxArea()
	{
		return m_editArea;
	}

	private ShapeBase m_editShape;
	private ShapeTextArea m_editArea;

	/** The in-place edit of shape's text in a view that shows its drawing (one in a window first), null when none does. */
	public static TextboxView getTextboxView(ShapeBase shape)
	{
		SheetClientView found = null;
		// A synchronized set must be locked by hand while it is iterated.
		synchronized (s_views)
		{
			// Once a view with an adapter is found it is kept; a later match only replaces a view
			// without one.
			for (SheetClientView v : s_views)
				if (v.m_view.getSheet().hasDrawing() && v.m_view.getSheet().getDrawingImpl() == shape.m_dg
					&& (found == null || found.m_view.getAdapter() == null))
					found = v;
		}
		// Each call gives a new edit object bound to the view found.
		return found == null ? null : found.new TextboxEdit(shape);
	}

	/** Ends any other edit, then puts a text area with the shape's text over the shape in the window. */
	void startEditText(ShapeBase shape)
	{
		// A shape already being edited has its text stored first, so a view has at most one area
		// open.
		endEditText(null);
		m_editShape = shape;
		m_editArea = new ShapeTextArea(shape.hasClientTextbox() ? shape.m_ct.getText() : "");
		// Without Swing, a screen or known bounds, the area stays off the window; endEditText
		// still stores its text.
		Rectangle r = m_view.getAdapter() instanceof SwingViewAdapter && !GraphicsEnvironment.isHeadless()
			&& m_view.getController() instanceof SheetController ? ((SheetController) m_view.getController()).shapeBounds(shape) : null;
		if (r != null)
		{
			((SwingViewAdapter) m_view.getAdapter()).getContainer().add(m_editArea);
			m_editArea.setBounds(r);
			m_editArea.requestFocusInWindow();
		}
		m_view.invalidate();
	}

	/** Stores the text typed into the shape (when it is the one edited; null for any) and takes the area away. */
	void endEditText(ShapeBase shape)
	{
		// Null ends any edit. A shape other than the one edited leaves the edit open.
		if (m_editShape == null || shape != null && shape != m_editShape)
			return;
		shape = m_editShape;
		// A shape without text gets a textbox, so the typed text has somewhere to go.
		if (!shape.hasClientTextbox())
			shape.createClientTextbox();
		shape.m_ct.setText(m_editArea.getText());
		shape.invalidate();
		shape.m_dg.setModified();
		if (m_editArea.getParent() != null)
			m_editArea.getParent().remove(m_editArea);
		m_editShape = null;
		m_editArea = null;
		m_view.invalidate();
	}

	/** The edit of one shape's text in this view. */
	private class TextboxEdit implements TextboxView, TextboxController
	{
		private final ShapeBase m_shape;

		TextboxEdit(ShapeBase shape)
		{
			m_shape = shape;
		}

		public TextboxController getEditController()
		{
			return this;
		}

		public void startEditTextbox()
		{
			startEditText(m_shape);
		}

		public void endEditTextbox()
		{
			endEditText(m_shape);
		}
	}

	/** The Swing text area that edits a shape's text; the edit commands go to its clipboard ones. */
	private static class ShapeTextArea extends JTextArea implements TextboxArea
	{
		ShapeTextArea(String text)
		{
			super(text);
			setLineWrap(true);
			setWrapStyleWord(true);
		}

		public void cut(Object event)
		{
			cut();
		}

		public void copy(Object event)
		{
			copy();
		}

		public void paste(Object event)
		{
			paste();
		}
	}
}
