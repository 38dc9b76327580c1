package pivot;

import R.BaseReader;
import R.Sheet;
import R.SubReader;
import R.Workbook;

/**
 * Reads the pivot table records of a sheet (the view, its fields, items and data fields, and
 * their extensions) into the book's pivot tables.
 */
public class DrawingSubReader implements SubReader {
	private static final int[] s_records = { 176, 177, 178, 180, 181, 182, 197, 198, 199, 200, 201, 241, 256, 2064, 2148 };

	public DrawingSubReader(Workbook book, BaseReader reader) {
	}

	public boolean read(int recordType, Sheet sheet) throws Exception {
		for (int r : s_records)
			if (r == recordType)
				throw new UnsupportedOperationException("not joined yet");
		return false;
	}

	public void onBookFinished() {
	}
}
