package R;

/**
 * An area of merged cells of a sheet.
 */
public class MergeArea extends Area {
	public MergeArea(Sheet sheet, int row1, int col1, int row2, int col2) {
		// The sheet is not kept; insertAnchor is given it again.
		super(row1, col1, row2, col2);
	}

	/** Adds the area to the merged cells of sheet. */
	public void insertAnchor(Sheet sheet, boolean bNotify) {
		sheet.addMergedArea(this);
	}
}
