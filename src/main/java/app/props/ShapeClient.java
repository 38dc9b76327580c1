package app.props;

import drawing.ShapeAnchor;
import text.collation.PermissionException;
import text.collation.SharingClient;

import com.mirafen.CellException;

import app.graphics.EmuRect;

/**
 * The owner of a drawing (a sheet): it turns anchors into its own terms and says what may change.
 */
public interface ShapeClient extends SharingClient
{
	/**
	 * Throws when the drawing may not take new shapes; paste calls it before it adds any copy.
	 */
	public void checkAllowNewShapes() throws PermissionException;

	public void checkAllowChanges(ShapeBase shape) throws PermissionException;

	/**
	 * ShapeSelection calls this before each set or add, so a refusal leaves the selection as it
	 * was.
	 */
	public void checkAllowSelection(ShapeBase shape, short selectionType) throws PermissionException;

	public void onDeleteShape(ShapeBase shape);

	public void setModified();

	/**
	 * base may be null, as pasteImage passes it, for a new anchor.
	 */
	public ClientAnchor getClientAnchor(ClientAnchor base, ShapeAnchor anchor);

	public ShapeAnchor getShapeAnchor(ClientAnchor anchor);

	/** The place of the anchor in EMUs (12700 to a point). */
	public void getRectEMUs(ClientAnchor anchor, EmuRect rect);

	/** Moves the anchor to the place rect in EMUs. */
	public void setRectEMUs(ClientAnchor anchor, EmuRect rect);

	public ShapeFormatImpl createShapeFormat(DocumentContext dgg) throws CellException;
}
