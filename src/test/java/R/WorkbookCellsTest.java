/*
 * Overlapping column ranges split the stored widths: columns 2 and 3 keep 3000 while 4 to 8 take
 * 1000, and unset columns read 2304.
 */
package R;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class WorkbookCellsTest
{
	@Test
	void rowAndColumnSizesSplitAndJoinRuns()
	{
		Sheet s = new Workbook(null).getSheet(0);
		s.setColWidth(2, 5, 3000, false);
		s.setColWidth(4, 8, 1000, false);
		s.setColHidden(3, 3, true);
		assertEquals(2304, s.getColWidth(1));
		assertEquals(3000, s.getColWidth(2));
		assertEquals(0, s.getColWidth(3));
		assertEquals(1000, s.getColWidth(4));
		assertEquals(1000, s.getColWidth(8));
		assertEquals(2304, s.getColWidth(9));
		s.setColHidden(3, 3, false);
		// Unhiding gives column 3 its 3000 back, so hiding kept the width.
		assertEquals(3000, s.getColWidth(3));
		s.setRowHeight(10, 10, 0, true, false);
		assertEquals(true, s.isRowHidden(10));
	}
}
