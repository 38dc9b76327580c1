package R;

/**
 * The undoable edit of a region of cells of the view's sheet, such as a paste: made before the
 * edit, fired to the controller after it.
 */
public class RegionEdit extends UndoableEditBase {
	private static final long serialVersionUID = 1L;

	RegionEdit(EditListener listener, String label) {
		super(listener, label);
		sheetEdit = SheetCells.save(book, null);
	}

	public static RegionEdit getRegionEdit(SheetView view, String commandName) {
		return new RegionEdit(((SheetController) view.getController()).getAction(), commandName);
	}

	@Override
	protected short getEditCode(boolean forUndo) {
		return forUndo ? (short) 0x4001 : (short) 0x8001;
	}
}
