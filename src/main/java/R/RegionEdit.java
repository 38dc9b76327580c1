package R;

/**
 * The undoable edit of a region of cells. Comes with the range-edit issue.
 */
public class RegionEdit {
	public static RegionEdit getRegionEdit(SheetView view, String commandName) {
		throw new UnsupportedOperationException("not joined yet");
	}
}
