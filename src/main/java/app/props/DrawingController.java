package app.props;

import R.FormControlSpec;
import R.SheetController;

import ui.ViewBase;

/**
 * Runs the drawing modes of a drawing view (drawing a new shape or form control) and hands its
 * edits to the undo history.
 */
public class DrawingController
{
	/** The auto-shape kind being drawn, or -1. */
	private short m_nModeShape = -1;
	/** The shape family being drawn, or -1 when no drawing mode is active. */
	private short m_nModeType = -1;
	private boolean m_bSelectionMode;
	/** The view whose controller keeps the undo history, or null for no history. */
	private final ViewBase m_view;

	public DrawingController(ViewBase view)
	{
		m_view = view;
	}

	private SheetController history()
	{
		// There is no history when there is no view or its controller is not a SheetController.
		return m_view != null && m_view.getController() instanceof SheetController
			? (SheetController) m_view.getController() : null;
	}

	public void cancelDrawingMode()
	{
		// Both at -1 means no drawing mode; the selection mode stays as it is.
		m_nModeShape = -1;
		m_nModeType = -1;
	}

	/** Starts drawing an auto shape of the kind eShape (family 1). */
	public void drawShape(short eShape)
	{
		m_nModeShape = eShape;
		m_nModeType = 1;
	}

	/** Starts drawing a form control (family 2) of the spec's control type. */
	public void drawFormControl(FormControlSpec spec)
	{
		// A form control type goes in the same field as a shape kind; the mode type tells them
		// apart.
		m_nModeShape = spec.m_eType;
		m_nModeType = 2;
	}

	public short getDrawingModeShape()
	{
		return m_nModeShape;
	}

	public short getDrawingModeType()
	{
		return m_nModeType;
	}

	public boolean isSelectionMode()
	{
		return m_bSelectionMode;
	}

	public void setSelectionMode(boolean selectionMode)
	{
		m_bSelectionMode = selectionMode;
	}

	/** Whether commands record undoable edits: when the view's history may hold some. */
	public boolean wantsUndoableEdit()
	{
		return history() != null && history().wantsUndoableEdit();
	}

	/** Adds an edit (null when none was wanted) to the view's undo history. */
	public void fireUndoableEdit(PlotGroup edit)
	{
		// Edits are dropped when there is no history to take them.
		if (edit != null && history() != null)
			history().getUndoAdapter().addEdit(edit);
	}
}
