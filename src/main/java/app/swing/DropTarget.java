package app.swing;

import java.awt.Cursor;
import java.awt.Point;

/**
 * A place that a drag can be dropped on: it handles the drag events and gives the cursor to show.
 */
public interface DropTarget
{
	/**
	 * Returns the cursor to show for this step of the drag.
	 */
	Cursor processDragDropEvent(DragEvent event);

	void addDragDropListener(DragDropListener listener);

	void removeDragDropListener(DragDropListener listener);

	Point getLocationOnScreen();
}
