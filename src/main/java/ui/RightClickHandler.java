package ui;

/**
 * Told of a right click in a text area, at the click's place in the area.
 */
public interface RightClickHandler
{
	void rightClick(int x, int y);
}
