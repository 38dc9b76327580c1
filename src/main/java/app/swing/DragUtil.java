package app.swing;

import ui.Mouser;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

/**
 * Starts a drag that the mouser leads, with its cursor and the default drop target.
 */
public class DragUtil
{
	public static void beginDrag(Mouser mouser, Cursor cursor, DropTarget target, MouseEvent event)
	{
		throw new UnsupportedOperationException("not joined yet");
	}
}
