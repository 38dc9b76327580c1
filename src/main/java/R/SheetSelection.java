package R;

/**
 * Provides access to a sheet and its selection state.
 */
public interface SheetSelection
{
	Color2 getBookView();
    /**
     * The sheet whose selected state the other methods read and set.
     */
    Sheet getSheet();
	boolean isSheetSelected();
	void setSheetSelected(boolean yes);
}
