package R;

import editing.TextChangeListener;

/**
 * The view whose cell an in-cell text area edits; it is told of each change in the area.
 */
public interface InCellEditor extends TextChangeListener
{
}
