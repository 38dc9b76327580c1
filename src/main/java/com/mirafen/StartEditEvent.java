package com.mirafen;

import text.collation.TextBuffer;

import java.util.EventObject;

/**
 * <p>
 * This event occurs when the user begins editing a cell.
 * It carries the edit string and whether the edit has been canceled.
 * </p>
 */
public class StartEditEvent extends EventObject
{
/**
 * The buffer reference is kept, not copied, so setEditString writes into the object the event was
 * built with.
 */
private TextBuffer editBuffer;
/**
 * False until a listener calls setCanceled.
 */
private boolean canceled = false;

/* -----> Package Scope Methods <----- */

StartEditEvent(View view, TextBuffer editBuffer)
	{
	super(view);
	this.editBuffer = editBuffer;
	}

/* -----> Public Methods <----- */

/**
 * Retrieves the current edit string.
 *
 * @return Edit string.
 */
public String getEditString()
	{
	return editBuffer.toString();
	}

/**
 * Returns the value indicating whether this edit notification has been canceled.
 *
 * @return Whether this notification has been canceled.
 */
public boolean isCanceled()
	{
	return canceled;
	}

/**
 * Specifies whether editing operations on the current cell should be canceled.
 *
 * @param canceled Whether editing operations on the current cell should be canceled.
 */
public void setCanceled(boolean canceled)
	{
	this.canceled = canceled;
	}

/**
 * Specifies a new edit string.
 *
 * @param editString New edit string.
 */
public void setEditString(String editString)
	{
	editBuffer.init(editString);
	}
}
