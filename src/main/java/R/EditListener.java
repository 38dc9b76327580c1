package R;

/**
 * What an undoable edit reports to: the book and sheet it changes, and the undo or redo done,
 * by its edit code.
 */
public interface EditListener {
	/**
	 * The book of the edit. getSheet gives the sheet it changed.
	 */
	Workbook getBook();

	Sheet getSheet();

	/** An edit was undone or redone; code is 0x4000 (undo) or 0x8000 (redo) with the edit's kind. */
	void editDone(short code);
}
