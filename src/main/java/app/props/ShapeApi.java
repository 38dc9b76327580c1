/*
 * Calls made on one shape through ShapeBase.API: reading and moving its anchor, its kind, its name
 * and text, and its place in its group's z-order.
 */
package app.props;

import drawing.ShapeAnchor;
import R.FloatingObject;

import com.mirafen.CellException;

/**
 * The public face of one shape (ShapeBase.getAPI).
 */
public interface ShapeApi
{
	public ShapeAnchor getShapeAnchor();

	public void setShapeAnchor(FloatingObject anchor) throws CellException;

	public AutoShapeType getAutoShapeType() throws CellException;

	public void setAutoShapeType(AutoShapeType type);

	public ShapeType getType() throws CellException;

	public String getName() throws CellException;

	public void setName(String name) throws CellException;

	public String getText() throws CellException;

	public void setText(String text) throws CellException;

	public boolean hasText() throws CellException;

	public boolean isAllowText() throws CellException;

	/**
	 * Returns the shape's new index in its group, 0 being the back; placement 0 moves it to the
	 * front, 1 to the back, 2 one step forward, 3 one step back, and any other value throws.
	 */
	public short setZOrder(ZOrderPlacement placement) throws CellException;

	public void bringForward() throws CellException;

	public void bringToFront() throws CellException;

	public void sendBackward() throws CellException;

	public void sendToBack() throws CellException;

	public boolean canChangeType();

	public boolean canFlip();

	public boolean canUngroup();
}
