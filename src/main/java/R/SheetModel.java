package R;

import ui.ViewAdapter;

/**
 * The sheet as an edit sees it: the adapter that shows it and makes its editors.
 */
public interface SheetModel
{
	ViewAdapter getAdapter();
}
