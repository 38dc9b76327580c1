package R;

/**
 * The undoable edit of a region of cells of the view's sheet, such as a paste: made before the
 * edit, fired to the controller after it.
 */
public class RegionEdit extends UndoableEditBase {
	private static final long serialVersionUID = 1L;

	// keeps the cells of area (null: all) on every sheet, with the other parts an edit may change
	RegionEdit(EditListener listener, String label, RangeRef2 area) {
		super(listener, label);
		// The cells are saved here, so the edit must be made before the region changes; a null
		// area saves every cell on every sheet.
		sheetEdit = SheetCells.save(book, area);
	}

	public static RegionEdit getRegionEdit(SheetView view, String commandName) {
		return getRegionEdit(view, commandName, null);
	}

	static RegionEdit getRegionEdit(SheetView view, String commandName, RangeRef2 area) {
		return new RegionEdit(((SheetController) view.getController()).getAction(), commandName, area);
	}

	@Override
	protected short getEditCode(boolean forUndo) {
		// Both directions share code 1; 0x4000 marks the undo and 0x8000 the other direction.
		return forUndo ? (short) 0x4001 : (short) 0x8001;
	}
}
