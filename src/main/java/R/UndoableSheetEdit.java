package R;

public class UndoableSheetEdit extends UndoableEditBase {
	public UndoableSheetEdit(EditListener listener, String label) {
		super(listener, label);
		this.sheetEdit = book.getCalcEngine().getUndoableSheetEdit(this.book, this.sheet);
	}

	@Override
	protected short getEditCode(boolean forUndo) {
		return (forUndo ? (short) 16388 : (short) -32764);
	}
}
