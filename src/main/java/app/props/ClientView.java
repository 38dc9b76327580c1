package app.props;

import text.collation.PermissionException;
import text.collation.TextHolder;

/**
 * The view that shows drawings (the sheet view) as the drawing layer sees it: its lock, its
 * drawing view and the drawing of the active sheet.
 */
public interface ClientView
{
	/**
	 * Each getLock is paired with a releaseLock.
	 */
	public void getLock();

	public void releaseLock();

	public ShapeOptions getDrawingView();

	public ShapeContainer getActiveDrawing();

	public ShapeClient getActiveDrawingClient();

	/**
	 * Throws PermissionException when the shape may not be selected with selectionType.
	 */
	public void checkAllowSelection(ShapeBase shape, short selectionType) throws PermissionException;

	public boolean canEditPasteShapes();

	public boolean isEditTextbox(TextHolder textbox);

	public TextboxArea getEditTextboxArea();
}
