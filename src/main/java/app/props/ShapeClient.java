package app.props;

import drawing.ShapeAnchor;
import text.collation.PermissionException;
import text.collation.SharingClient;

import com.mirafen.CellException;

/**
 * The owner of a drawing (a sheet): it turns anchors into its own terms and says what may change.
 */
public interface ShapeClient extends SharingClient
{
	public void checkAllowNewShapes() throws PermissionException;

	public void checkAllowChanges(ShapeBase shape) throws PermissionException;

	public void checkAllowSelection(ShapeBase shape, short selectionType) throws PermissionException;

	public void onDeleteShape(ShapeBase shape);

	public void setModified();

	public ClientAnchor getClientAnchor(ClientAnchor base, ShapeAnchor anchor);

	public ShapeAnchor getShapeAnchor(ClientAnchor anchor);

	public ShapeFormatImpl createShapeFormat(DocumentContext dgg) throws CellException;
}
