package ui;

/**
 * The mouser that a drag over a view is handed to while it runs.
 */
public interface DropTargetSpec
{
}
