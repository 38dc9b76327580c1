package core;

import R.Area;
import R.RangeApi;
import R.Sheet;
import com.mirafen.CellException;

/**
 * A range of cells on one sheet, with its public view: the entry of the first cell, and an entry
 * set into every cell.
 */
public class RangeRef
{
	private final Sheet m_sheet;
	private final Area m_area;

	public RangeRef(Sheet sheet, Area area)
	{
		m_sheet = sheet;
		// The area is copied, so later changes to the caller's Area do not move this range.
		m_area = new Area(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
	}

	/** The range behind a public view made by getRangeAPI. */
	public static RangeRef fromAPI(RangeApi api)
	{
		// Only views made by getRangeAPI can be given; any other RangeApi throws
		// ClassCastException.
		return ((API) api).ref();
	}

	public RangeApi getRangeAPI()
	{
		return new API();
	}

	public int getSheetCount()
	{
		return 1;
	}

	public int getAreaCount()
	{
		return 1;
	}

	public Sheet getSheet(int i)
	{
		return m_sheet;
	}

	public int getRow1()
	{
		return m_area.getRow1();
	}

	public int getCol1()
	{
		return m_area.getCol1();
	}

	public int getRow2()
	{
		return m_area.getRow2();
	}

	public int getCol2()
	{
		return m_area.getCol2();
	}

	private class API implements RangeApi
	{
		RangeRef ref()
		{
			return RangeRef.this;
		}

		public String getEntry() throws CellException
		{
			return m_sheet.getEntry(getRow1(), getCol1());
		}

		public void setEntry(String entry) throws CellException
		{
			// Every cell gets the same entry, row by row; if a set throws, the cells before it
			// keep their new entry.
			for (int r = getRow1(); r <= getRow2(); r++)
				for (int c = getCol1(); c <= getCol2(); c++)
					m_sheet.setEntry(r, c, entry);
		}
	}
}
