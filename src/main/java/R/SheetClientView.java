package R;

import app.props.ClientView;
import app.props.DrawingController;
import app.props.ShapeBase;
import app.props.ShapeClient;
import app.props.ShapeContainer;
import app.props.ShapeOptions;
import app.props.ShapeSelection;
import app.props.TextboxArea;

import text.collation.PermissionException;
import text.collation.TextHolder;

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
	}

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

	/** The view edits no text box in place (text goes in through the API), so none is being edited. */
	public boolean isEditTextbox(TextHolder textbox)
	{
		return false;
	}

	public TextboxArea getEditTextboxArea()
	{
		throw new UnsupportedOperationException("not joined yet");
	}
}
