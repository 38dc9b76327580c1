package ui;

/**
 * The edit that an in-cell text area is made for: it takes the area's right clicks.
 */
public interface Style extends RightClickHandler
{
}
