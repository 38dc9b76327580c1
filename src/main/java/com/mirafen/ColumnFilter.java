package com.mirafen;

import R.FormatImpl;
import R.Sheet;
import filter.AutoFilter;
import text.collation.CellValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * One column of a sheet's autofilter: the values its cells show below the heading, and the
 * condition that picks the rows shown (a list of values, one or two comparisons, the top or
 * bottom n, or a fill colour). Setting a condition hides the other rows of the filter's range.
 */
public class ColumnFilter
{
	/** The comparisons of a condition (the codes of AutoFilter.Condition). */
	public enum Operator
	{
		/**
		 * None has code 0, which conditionText reads as an empty comparison slot.
		 */
		None(0), LessThan(AutoFilter.Condition.eLess), Equal(AutoFilter.Condition.eEqual),
		LessThanOrEqual(AutoFilter.Condition.eLessOrEqual), GreaterThan(AutoFilter.Condition.eGreater),
		NotEqual(AutoFilter.Condition.eNotEqual), GreaterThanOrEqual(AutoFilter.Condition.eGreaterOrEqual);

		final int m_code;

		Operator(int code)
		{
			m_code = code;
		}
	}

	/** The kinds of condition getFilterType gives. */
	public static final int eNone = 0, eValues = 1, eCustom = 2, eTopTen = 3, eFillColor = 4;

	/**
	 * conditionText indexes this array by an operator's code; "" at index 0 stands for none.
	 */
	private static final String[] s_opTexts = { "", "<", "=", "<=", ">", "<>", ">=" };

	private final AutoFilter m_filter;
	private final Sheet m_sheet;
	private final int m_col;

	public ColumnFilter(AutoFilter filter, int col)
	{
		m_filter = filter;
		m_sheet = filter.getSheet();
		m_col = col;
	}

	private int sheetCol()
	{
		// m_col counts from the range's first column: a range starting at column 3 with m_col 2
		// gives sheet column 5.
		return m_filter.getRange().getCol1() + m_col;
	}

	private int firstDataRow()
	{
		// The range's first row holds the headings.
		return m_filter.getRange().getRow1() + 1;
	}

	/** The text of the column's heading. */
	public String getName()
	{
		return m_sheet.getFormattedText(m_filter.getRange().getRow1(), sheetCol());
	}

	/**
	 * The texts that the cells below the heading show, each once: numbers first, by value, then
	 * the others by text ignoring case; blank cells are left out.
	 */
	private String[] uniqueValues()
	{
		// Keyed by value, numbers sort numerically (2 before 10). The first text seen for a value
		// is kept. A number whose shown text is already listed is skipped, so 1 and 1.00 both
		// shown as "1" appear once. Unreadable numbers go in as NaN, which sorts last.
		TreeMap<Double, String> numbers = new TreeMap<>();
		// This set ignores case: "Apple" and "apple" give one entry, the first one seen.
		TreeSet<String> others = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
		int col = sheetCol();
		for (int r = firstDataRow(), last = m_filter.getLastDataRow(); r <= last; r++)
		{
			short type = m_sheet.getType(r, col);
			String text = m_sheet.getFormattedText(r, col);
			if (type == CellValue.eNumber && !numbers.containsValue(text))
				numbers.putIfAbsent(number(r, col), text);
			else if (type != CellValue.eEmpty && type != CellValue.eNumber)
				others.add(text);
		}
		ArrayList<String> values = new ArrayList<>(numbers.values());
		// A text already listed as a number's text is not added again; case counts in this check.
		for (String s : others)
			if (!values.contains(s))
				values.add(s);
		return values.toArray(new String[values.size()]);
	}

	private double number(int row, int col)
	{
		try
		{
			return m_sheet.getNumber(row, col, false);
		}
		catch (CellException e)
		{
			return Double.NaN;
		}
	}

	/**
	 * Each call scans the column again. An index from an earlier call may point elsewhere once the
	 * cells change.
	 */
	public int getNumUniqueValues()
	{
		return uniqueValues().length;
	}

	public String getUniqueValue(int index)
	{
		return uniqueValues()[index];
	}

	/** The indexes of the unique values that a value list shows; empty when the column has none. */
	public int[] getShowItems()
	{
		// Empty unless the condition is a value list. The indexes refer to the current unique
		// values.
		AutoFilter.Condition c = m_filter.getCondition(m_col);
		if (c == null || c.m_shownTexts == null)
			return new int[0];
		String[] values = uniqueValues();
		int[] items = new int[values.length];
		int n = 0;
		for (int i = 0; i < values.length; i++)
			if (c.m_shownTexts.contains(values[i]))
				items[n++] = i;
		return Arrays.copyOf(items, n);
	}

	/**
	 * Shows only the rows whose cell shows one of the unique values at the indexes; an empty list
	 * hides nothing (as showAll).
	 */
	public void setShowItems(int[] items) throws CellException
	{
		if (items == null || items.length == 0)
		{
			showAll();
			return;
		}
		String[] values = uniqueValues();
		AutoFilter.Condition c = new AutoFilter.Condition();
		c.m_shownTexts = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
		for (int i = 0; i < items.length; i++)
		{
			// A bad index throws before anything is set, so the old condition stays.
			if (items[i] < 0 || items[i] >= values.length)
				throw new CellException((short) 37, "no unique value " + items[i]);
			c.m_shownTexts.add(values[items[i]]);
		}
		setCondition(c);
	}

	/** Clears the column's condition: the rows that only it hid show again. */
	public void showAll() throws CellException
	{
		setCondition(null);
	}

	private void setCondition(AutoFilter.Condition c) throws CellException
	{
		// The protection check and the change both happen under the book's lock. The finally
		// releases the lock even when a protected sheet throws.
		m_sheet.getBook().getLock();
		try
		{
			if (m_sheet.isProtected())
				throw new CellException((short) 37, "the sheet is protected");
			m_filter.setCondition(m_col, c);
		}
		finally
		{
			m_sheet.getBook().releaseLock();
		}
	}

	/**
	 * Shows the rows whose cell compares with value1 by op1 and (bAnd) or with value2 by op2;
	 * values are numbers (Double), logicals or texts ("*" and "?" match any run or character).
	 * None as op1 clears the condition.
	 */
	public void setFilter(Operator op1, Object value1, Operator op2, Object value2, boolean bAnd) throws CellException
	{
		if (op1 == Operator.None)
		{
			showAll();
			return;
		}
		AutoFilter.Condition c = new AutoFilter.Condition();
		c.m_operators[0] = op1.m_code;
		c.m_values[0] = value1;
		c.m_operators[1] = op2.m_code;
		// value2 is kept only when there is a second comparison.
		c.m_values[1] = op2 == Operator.None ? null : value2;
		// The condition is stored as "or": bAnd true means both comparisons must hold.
		c.m_bOr = !bAnd;
		setCondition(c);
	}

	/** Shows the rows of the top (bTop) or bottom n numbers, or n percent of them. */
	public void setTopTen(boolean bTop, int n, boolean bPercent) throws CellException
	{
		// n must be 1..100 as a percent and 1..500 as a count. Any other n throws code 37 before
		// the lock is taken.
		if (n < 1 || n > (bPercent ? 100 : 500))
			throw new CellException((short) 37, "top ten count " + n);
		AutoFilter.Condition c = new AutoFilter.Condition();
		c.m_bTopN = true;
		c.m_bTop = bTop;
		c.m_nTopN = n;
		c.m_bPercent = bPercent;
		setCondition(c);
	}

	/** Shows the rows whose cell has the fill colour (RGB). */
	public void setFilterFillColor(int color) throws CellException
	{
		AutoFilter.Condition c = new AutoFilter.Condition();
		// Only the low 24 bits are kept: 0xFF112233 gives 0x112233. The result is never negative,
		// which getFilterType reads as a colour filter.
		c.m_nFillColor = color & 0xFFFFFF;
		setCondition(c);
	}

	/** The fill colour the rows shown have, -1 when the column has no colour filter. */
	public int getFilterColor()
	{
		AutoFilter.Condition c = m_filter.getCondition(m_col);
		// -1 only when the column has no condition; otherwise this is the condition's m_nFillColor
		// as stored.
		return c != null ? c.m_nFillColor : -1;
	}

	/** The kind of the column's condition: eNone, eValues, eCustom, eTopTen or eFillColor. */
	public int getFilterType()
	{
		AutoFilter.Condition c = m_filter.getCondition(m_col);
		if (c == null)
			return eNone;
		// The order matters: a value list wins over a colour, and a colour wins over top n.
		if (c.m_shownTexts != null)
			return eValues;
		if (c.m_nFillColor >= 0)
			return eFillColor;
		return c.m_bTopN ? eTopTen : eCustom;
	}

	/** The first comparison as text (such as ">=5000"), "" when there is none. */
	public String getCondition1()
	{
		return conditionText(0);
	}

	public String getCondition2()
	{
		return conditionText(1);
	}

	private String conditionText(int i)
	{
		AutoFilter.Condition c = m_filter.getCondition(m_col);
		// Empty for no condition, a top-n condition, or an empty slot.
		if (c == null || c.m_bTopN || c.m_operators[i] == 0)
			return "";
		Object v = c.m_values[i];
		// Whole doubles under 1e15 print without ".0": 5000.0 gives "5000", while 2.5 stays "2.5".
		// Logicals print as TRUE or FALSE.
		String value = v instanceof Double && (Double) v == Math.rint((Double) v) && Math.abs((Double) v) < 1e15
			? String.valueOf(((Double) v).longValue()) : v instanceof Boolean ? v.toString().toUpperCase() : String.valueOf(v);
		return s_opTexts[c.m_operators[i]] + value;
	}

	/** Sorts the rows of the range below the headings by this column. */
	public void sort(boolean descending) throws CellException
	{
		m_sheet.getBook().getLock();
		try
		{
			// The sort spans the whole range width so rows stay whole, and covers only the rows
			// below the heading. The filter is then applied again to the new row order.
			m_sheet.sort(firstDataRow(), m_filter.getRange().getCol1(), m_filter.getLastDataRow(), m_filter.getRange().getCol2(),
				descending, new int[] { m_col + 1 });
			m_filter.apply();
		}
		finally
		{
			m_sheet.getBook().releaseLock();
		}
	}

	/** The fill (or font) colours (RGB) of the column's cells below the heading, each once, in row order. */
	private int[] uniqueColors(boolean bFont)
	{
		// The LinkedHashSet keeps first-seen row order and drops repeats.
		LinkedHashSet<Integer> colors = new LinkedHashSet<>();
		int col = sheetCol();
		for (int r = firstDataRow(), last = m_filter.getLastDataRow(); r <= last; r++)
		{
			if (bFont)
			{
				FormatImpl f = m_sheet.getFormat(r, col);
				// Font colours count only for non-empty cells. A cell with no format counts as
				// colour 0.
				if (m_sheet.getType(r, col) != CellValue.eEmpty)
					colors.add(f != null ? ((Number) f.get(FormatImpl.eFontColor)).intValue() : 0);
			}
			else if (m_filter.fillColor(r, col) >= 0)
				colors.add(m_filter.fillColor(r, col));
		}
		int[] result = new int[colors.size()];
		int i = 0;
		for (Integer c : colors)
			result[i++] = c;
		return result;
	}

	/**
	 * Each call scans the column again, as with the unique values.
	 */
	public int getNumUniqueFillColor()
	{
		return uniqueColors(false).length;
	}

	public int getUniqueFillColor(int index)
	{
		return uniqueColors(false)[index];
	}

	public int getNumUniqueFontColor()
	{
		return uniqueColors(true).length;
	}

	public int getUniqueFontColor(int index)
	{
		return uniqueColors(true)[index];
	}

	/** Whether the column holds more numbers than other values (its filters compare numbers). */
	public boolean isFilterNumber()
	{
		// Empty cells count neither way. A tie, such as 3 numbers and 3 texts, or an empty column
		// gives false.
		int balance = 0, col = sheetCol();
		for (int r = firstDataRow(), last = m_filter.getLastDataRow(); r <= last; r++)
		{
			short type = m_sheet.getType(r, col);
			if (type != CellValue.eEmpty)
				balance += type == CellValue.eNumber ? 1 : -1;
		}
		return balance > 0;
	}

	/** The average of the column's numbers below the heading; NaN when it has none. */
	public double getFilterAverageValue()
	{
		double sum = 0;
		int n = 0, col = sheetCol();
		for (int r = firstDataRow(), last = m_filter.getLastDataRow(); r <= last; r++)
			if (m_sheet.getType(r, col) == CellValue.eNumber)
			{
				// An unreadable number adds NaN, which makes the average NaN.
				sum += number(r, col);
				n++;
			}
		// With no numbers this gives NaN rather than dividing by zero.
		return n > 0 ? sum / n : Double.NaN;
	}
}
