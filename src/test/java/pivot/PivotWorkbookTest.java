package pivot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import R.Sheet;
import R.Workbook2;

class PivotWorkbookTest
{
	@Test
	void destinationBuildsOnNewSheetFromDefaultRegion() throws Exception
	{
		Sheet s = new Workbook2().sheetImpl();
		String[][] rows = { { "Kind", "Amount" }, { "A", "10" }, { "B", "4" }, { "A", "3" } };
		for (int r = 0; r < rows.length; r++)
			for (int c = 0; c < 2; c++)
				s.setEntry(r, c, rows[r][c]);
		PivotWorkbook dest = new PivotWorkbook(s, new CellPosition(0, 0), null, new R.RangeRef2(1, 1, 1, 1));
		assertEquals("Sheet1!$A$1:$B$4", dest.getDataSourceInfo().getListString());
		PivotRange pr = dest.commitPivotRange(null);
		Sheet out = s.getBook().getSheet(0);
		assertEquals(out, pr.getSheet());
		assertEquals("PivotTable1", pr.getName());
		pr.findField("Kind").setArea(pr.getRowArea(), -1);
		pr.addDataField(pr.findField("Amount")).setFunction(PivotFunctions.EFunctionType.eAverage);
		pr.update();
		assertEquals("Average of Amount", out.getFormattedText(2, 1));
		assertEquals(6.5, out.getNumber(3, 1, false));
		assertEquals(17.0 / 3, out.getNumber(5, 1, false), 1e-9);
		s.getBook().getPivotGroupImpl().validate();
		assertThrows(PivotException.class, () -> dest.getOptions().setPageWrapCount(-1));
	}
}
