package ui;

/**
 * An edit of one cell, which an in-cell text area is made for.
 */
public interface EditableCell extends Style
{
}
