package app.swing;

/**
 * Hears the drag events that reach a drop target.
 */
public interface DragDropListener
{
}
