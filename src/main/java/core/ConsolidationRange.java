package core;

import R.Area;
import R.Formula;
import R.RangeAnchor;
import R.Sheet;
import R.Workbook;
import com.mirafen.CellException;

import book.ID;

import pivot.PivotCache;
import pivot.PivotRange;

/**
 * A list range of a sheet used as the source of a pivot cache: the first row holds the field
 * names and each row below it is one record.
 */
public class ConsolidationRange implements CacheProducer, ID
{
	private final Sheet m_sheet;
	private final Area m_area;

	public ConsolidationRange(Sheet sheet, Area area)
	{
		m_sheet = sheet;
		// listed on the sheet, the list follows its cells when range edits move them
		m_area = RangeAnchor.on(sheet, area, RangeAnchor.ePivotTable, null);
	}

	public Sheet getSheet()
	{
		return m_sheet;
	}

	public Area getArea()
	{
		return m_area;
	}

	/** The range as a formula ('Sheet'!$A$1:$C$9) read by the book's formula engine. */
	public Formula getFormula(Workbook book)
	{
		try
		{
			// The range is parsed relative to its own sheet at row 0, column 0; a parse error
			// gives null.
			return book.getCalcEngine().parse(toText(), m_sheet, 0, 0);
		}
		catch (CellException e)
		{
			return null;
		}
	}

	/** The range as text, the sheet name quoted. */
	public String toText()
	{
		// A quote in the sheet name is doubled, so Q1's becomes 'Q1''s'.
		return "'" + m_sheet.getName().replace("'", "''") + "'!" + cellText(m_area.getRow1(), m_area.getCol1()) + ":"
			+ cellText(m_area.getRow2(), m_area.getCol2());
	}

	private static String cellText(int row, int col)
	{
		StringBuilder sb = new StringBuilder();
		// The 1-based column is written in base 26 with letters A to Z. Example: column 27 gives c
		// = 28, then B, then A, so the cell at row 0 is $AB$1.
		for (int c = col + 1; c > 0; c = (c - 1) / 26)
			sb.insert(0, (char) ('A' + (c - 1) % 26));
		return "$" + sb + "$" + (row + 1);
	}

	public void refresh(PivotCache cache) throws CellException
	{
		cache.readFrom(m_sheet, m_area);
	}

	/** A pivot range is identified by the list its cache reads. */
	public boolean identifies(PivotRange range)
	{
		// A range with no cache is never identified.
		return range.getCache() != null && equals(range.getCache().getProducer());
	}

	public void finishRead()
	{
	}

	@Override
	public boolean equals(Object o)
	{
		// Equal when the sheet is the same object and the areas are equal; hashCode uses the area
		// alone, which agrees with this.
		return o instanceof ConsolidationRange && ((ConsolidationRange) o).m_sheet == m_sheet
			&& ((ConsolidationRange) o).m_area.equals(m_area);
	}

	@Override
	public int hashCode()
	{
		return m_area.hashCode();
	}
}
