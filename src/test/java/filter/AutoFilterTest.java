/*
 * Builds a small Division/Sales table in a fresh workbook model, puts the sheet's data filter on
 * A1:B6 and checks which rows each column condition hides, reading hidden rows back as a string of
 * row indexes. The tests cover ticked unique values, numeric and text conditions, top items by
 * percent, sorting and clearing, and a new model having no autofilter.
 */
package filter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import com.mirafen.ColumnFilter;
import com.mirafen.ColumnFilter.Operator;
import com.mirafen.View;

import R.Area;
import R.Workbook2;

/** An autofilter through the window's model: its conditions hide the other rows of its range. */
class AutoFilterTest
{
	private final Workbook2 m = new View().getBookModel();

	// Division / Sales in A1:B6; rows 1..5 hold East 1000, West 2000, East 3000, North 4000, west 5000
	private AutoFilter filter() throws Exception
	{
		// Row 0 is the header; rows 1 to 5 get sales r * 1000, so row 5 ("west") holds the largest
		// value.
		String[] div = { "Division", "East", "West", "East", "North", "west" };
		m.setEntry(0, 1, "Sales");
		for (int r = 0; r < div.length; r++)
			m.setEntry(r, 0, div[r]);
		for (int r = 1; r < div.length; r++)
			m.setNumber(r, 1, r * 1000);
		AutoFilter f = m.sheetImpl().getDataFilter();
		f.setRange(new Area(0, 0, 5, 1));
		return f;
	}

	private String hidden() throws Exception
	{
		StringBuilder sb = new StringBuilder();
		// Rows 0 to 6 are checked, one past the range, so a hidden row outside the filter would
		// also show up.
		for (int r = 0; r <= 6; r++)
			if (m.isRowHidden(r))
				sb.append(r);
		return sb.toString();
	}

	@Test
	void showingTickedValuesHidesTheOtherRows() throws Exception
	{
		AutoFilter f = filter();
		assertSame(f, m.getAutoFilter());
		ColumnFilter division = f.getColumnFilter(0);
		assertEquals("Division", division.getName());
		// Five entries give three unique values, so West and west count once; North at index 1
		// puts the list in sorted order.
		assertEquals(3, division.getNumUniqueValues());
		assertEquals("North", division.getUniqueValue(1));
		// Ticking East and West (items 0 and 2) hides only North in row 4.
		division.setShowItems(new int[] { 0, 2 });
		assertEquals("4", hidden());
		assertArrayEquals(new int[] { 0, 2 }, division.getShowItems());
		// Sales >= 2000 also hides row 1 (East 1000); a row shows only when both columns'
		// conditions hold.
		f.getColumnFilter(1).setFilter(Operator.GreaterThanOrEqual, 2000.0, Operator.None, null, true);
		assertEquals("14", hidden());
		division.showAll();
		assertEquals("1", hidden());
		f.getColumnFilter(1).showAll();
		assertEquals("", hidden());
	}

	@Test
	void topItemsAndTextPatterns() throws Exception
	{
		AutoFilter f = filter();
		ColumnFilter sales = f.getColumnFilter(1);
		// With false, the two smallest of five items stay shown (40 percent of 5 = 2): 1000 and
		// 2000, so rows 3 to 5 hide; the average 3000 is over all five sales.
		sales.setTopTen(false, 40, true);
		assertEquals("345", hidden());
		assertEquals(3000.0, sales.getFilterAverageValue());
		f.getColumnFilter(1).showAll();
		f.getColumnFilter(0).setFilter(Operator.Equal, "n*", Operator.LessThan, "east", false);
		// Only North (row 4) stays shown: it matches n* though it is not below "east", so with
		// false either condition is enough.
		assertEquals("1235", hidden());
		assertEquals("=n*", f.getColumnFilter(0).getCondition1());
		assertEquals("<east", f.getColumnFilter(0).getCondition2());
		// With true the rows end up in descending sales order, putting west 5000 in row 1 and
		// North in row 2, so the hidden set moves with the values.
		f.getColumnFilter(1).sort(true);
		assertEquals("west", m.getText(1, 0));
		assertEquals("1345", hidden());
		// A model from a new View starts with no autofilter.
		assertNull(new View().getBookModel().getAutoFilter());
	}
}
