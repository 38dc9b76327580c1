package R;

import ui.SheetHost2;

/**
 * The sheet as an edit sees it: the adapter that shows it and makes its editors.
 */
public interface SheetModel
{
	SheetHost2 getAdapter();
}
