package ui;

/**
 * What the Swing adapter asks of the tool that has the mouse: whether it takes double clicks and
 * moves without a button, which cursor it shows, and what a press, move or release redraws.
 */
public interface Mouser
{
	boolean wantDblClk();

	boolean dblClk();

	boolean down();

	boolean move();

	boolean up();

	short getCursor();

	boolean wantMovesWithMouseUp();

	boolean wantViewAutoScrolling();

	/**
	 * The base DragTool returns null here.
	 */
	DropTargetSpec getDefaultDropTarget();
}
