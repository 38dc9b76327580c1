package R;

import text.collation.IndexRangeException;

/**
 * The public view of a book window: its active sheet, the sheet views and the tab grouping.
 * Every call holds the book lock.
 */
public interface Color2
{
	int getSelectedSheetCount();

	Sheet getActiveSheet();

	SheetView getActiveSheetView();

	Workbook getBook();

	SheetView getSheetView(Sheet sheet) throws ReferenceException;

	/**
	 * The sheet by position. The two lookups throw different checked exceptions.
	 */
	SheetView getSheetView(int sheet) throws IndexRangeException;

	void selectAllSheets();

	void ungroupSheets();
}
