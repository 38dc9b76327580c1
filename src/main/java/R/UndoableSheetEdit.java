package R;

public class UndoableSheetEdit extends UndoableEditBase {
	public UndoableSheetEdit(EditListener listener, String label) {
		this(listener, label, null);
	}

	/** An edit that changes no cells but those of the area (null: any) on the sheets. */
	public UndoableSheetEdit(EditListener listener, String label, RangeRef2 area) {
		super(listener, label);
		// book and sheet are set up by the superclass, so super must run before the calc engine is
		// asked.
		this.sheetEdit = book.getCalcEngine().getUndoableSheetEdit(this.book, this.sheet, area);
	}

	@Override
	protected short getEditCode(boolean forUndo) {
		return (forUndo ? (short) 16388 : (short) -32764);
	}
}
