package R;

import text.RefFormat;
import text.collation.TextBuffer;

/**
 * A sheet and a list of areas on it, as a reference evaluates to. Also turns area lists into
 * text like "A1:B2,D4" and back.
 */
public class AreaRegion implements AreaSet
{
	/** The sheet the areas lie on, or null when the reference named none. */
	public Sheet m_sheet;

	private final Area.Array m_areas = new Area.Array();

	public int getAreaCount()
	{
		return m_areas.getSize();
	}

	public RangeRef2 getAreaConst(int index)
	{
		return m_areas.get(index);
	}

	public void clear()
	{
		m_sheet = null;
		// Removes through removeArea, last area first, so a subclass sees each removal.
		while (getAreaCount() > 0)
			removeArea(m_areas.get(getAreaCount() - 1));
	}

	/** Whether add merges the areas whose union is one rectangle. */
	public static final class Coalesce
	{
		public static final Coalesce YES = new Coalesce(), NO = new Coalesce();

		private Coalesce()
		{
		}
	}

	public AreaRegion()
	{
	}

	/** A region with copies of the areas of src. */
	public AreaRegion(AreaRegion src)
	{
		m_sheet = src.m_sheet;
		for (int i = 0; i < src.getAreaCount(); i++)
		{
			RangeRef2 a = src.getAreaConst(i);
			// Through add, so each area is a new one of newArea's kind and none is shared with
			// src.
			add(a.m_row1, a.m_col1, a.m_row2, a.m_col2);
		}
	}

	/** A new empty area of the region; subclasses make their own kind. */
	protected Area newArea()
	{
		return new Area();
	}

	public Area add(int top, int left, int bottom, int right)
	{
		Area area = newArea();
		area.set(top, left, bottom, right);
		m_areas.add(area);
		return area;
	}

	public void add(int top, int left, int bottom, int right, Coalesce coalesce)
	{
		add(top, left, bottom, right);
		if (coalesce == Coalesce.YES)
			coalesce();
	}

	/** Takes in the area itself. */
	public void addDirect(Area area)
	{
		// The area is kept as given, neither copied nor reordered; later changes to it change the
		// region.
		m_areas.add(area);
	}

	/** Makes the region the one area. */
	public Area set(int top, int left, int bottom, int right)
	{
		while (getAreaCount() > 0)
			removeArea(m_areas.get(getAreaCount() - 1));
		return add(top, left, bottom, right);
	}

	protected void removeArea(Area area)
	{
		m_areas.remove(area);
	}

	public boolean hasArea(Area area)
	{
		for (int i = 0; i < getAreaCount(); i++)
			if (m_areas.get(i) == area)
				return true;
		return false;
	}

	public Area getArea(int index)
	{
		return m_areas.get(index);
	}

	public Area.Array getAreas()
	{
		return m_areas;
	}

	public void copy(AreaRegion src, text.collation.CopyContext context)
	{
		while (getAreaCount() > 0)
			removeArea(m_areas.get(getAreaCount() - 1));
		m_sheet = src.m_sheet;
		for (int i = 0; i < src.getAreaCount(); i++)
		{
			RangeRef2 a = src.getAreaConst(i);
			add(a.m_row1, a.m_col1, a.m_row2, a.m_col2);
		}
	}

	/** The smallest range holding every area, null when there is none. */
	public RangeRef2 getBounds()
	{
		if (getAreaCount() == 0)
			return null;
		Area b = new Area();
		// b starts as a copy, so the first area is not changed. A1:B2 with D4 gives rows 0..3,
		// cols 0..3.
		b.copy(m_areas.get(0));
		for (int i = 1; i < getAreaCount(); i++)
		{
			Area a = m_areas.get(i);
			b.set(Math.min(b.m_row1, a.m_row1), Math.min(b.m_col1, a.m_col1), Math.max(b.m_row2, a.m_row2),
					Math.max(b.m_col2, a.m_col2));
		}
		return b;
	}

	public boolean intersects(int row1, int col1, int row2, int col2)
	{
		for (int i = 0; i < getAreaCount(); i++)
			if (m_areas.get(i).intersects(row1, col1, row2, col2))
				return true;
		return false;
	}

	/** Whether one area holds the whole range. */
	public boolean contains(RangeRef2 range)
	{
		for (int i = 0; i < getAreaCount(); i++)
			if (m_areas.get(i).contains(range))
				return true;
		return false;
	}

	public boolean contains(int row, int col)
	{
		for (int i = 0; i < getAreaCount(); i++)
			if (m_areas.get(i).contains(row, col))
				return true;
		return false;
	}

	/** Cuts the range out of the areas, keeping the pieces outside it. */
	public void subtract(RangeRef2 range)
	{
		// Runs backwards: pieces are added at the end, past i, so they are not cut again, and
		// removing a leaves the lower indexes in place.
		for (int i = getAreaCount() - 1; i >= 0; i--)
		{
			Area a = m_areas.get(i);
			if (!a.intersects(range.m_row1, range.m_col1, range.m_row2, range.m_col2))
				continue;
			Area.Array pieces = a.fragment(range.m_row1, range.m_col1, range.m_row2, range.m_col2);
			removeArea(a);
			for (int j = 0; j < pieces.getSize(); j++)
			{
				Area p = pieces.get(j);
				// Only the inside piece has its top-left corner in the range; every other piece
				// lies wholly outside it, so one corner is enough.
				if (!range.contains(p.m_row1, p.m_col1))
					add(p.m_row1, p.m_col1, p.m_row2, p.m_col2);
			}
		}
	}

	/** Merges areas while two of them (one holding the other, or touching along a whole side) make one rectangle. */
	public void coalesce()
	{
		// The scan starts over after each merge because indexes shift; it ends after a pass with
		// no merge.
		boolean merged = true;
		while (merged)
		{
			merged = false;
			for (int i = 0; i < getAreaCount() && !merged; i++)
				for (int j = 0; j < getAreaCount() && !merged; j++)
				{
					Area a = m_areas.get(i), b = m_areas.get(j);
					if (i == j)
						continue;
					// Same columns, and the row spans overlap or touch: A1:B2 and A3:B5 give
					// A1:B5.
					boolean rows = a.m_col1 == b.m_col1 && a.m_col2 == b.m_col2 && b.m_row1 <= a.m_row2 + 1 && a.m_row1 <= b.m_row2 + 1;
					boolean cols = a.m_row1 == b.m_row1 && a.m_row2 == b.m_row2 && b.m_col1 <= a.m_col2 + 1 && a.m_col1 <= b.m_col2 + 1;
					// Only b inside a is tested here; a inside b is found when i and j are the
					// other way round.
					if (a.contains(b) || rows || cols)
					{
						a.set(Math.min(a.m_row1, b.m_row1), Math.min(a.m_col1, b.m_col1), Math.max(a.m_row2, b.m_row2),
								Math.max(a.m_col2, b.m_col2));
						// a grows in place and keeps its index; only b leaves the list.
						removeArea(b);
						merged = true;
					}
				}
		}
	}

	/**
	 * Appends the areas, comma separated, each like "A1", "A1:B2", "A:B" or "1:3". With
	 * addExcelSheetPrefix and a sheet, each area is written as "Sheet1!A1:B2".
	 */
	public static void areasToText(Area.Array areas, TextBuffer data, boolean addExcelSheetPrefix,
			boolean addOlapSheetPrefix, Sheet sheet, RefFormat limit, String namedRanges)
	{
		for (int i = 0; i < areas.getSize(); i++)
		{
			Area a = areas.get(i);
			// No comma before the first area; an empty list appends nothing.
			if (i > 0)
				data.append(',');
			if (addExcelSheetPrefix && sheet != null)
				CellRefUtil.formatArea(sheet, a.m_row1, a.m_col1, a.m_row2, a.m_col2, false, false, false, false, false, data);
			else
				CellRefUtil.formatArea(a.m_row1, a.m_col1, a.m_row2, a.m_col2, false, false, false, false, false, data);
		}
	}

	/**
	 * Reads comma separated areas such as "A1:B2,$D$4,C:C,2:3" into areas. Throws eGeneric for
	 * text that is not a reference and eBadRC for a row or column out of range; areas is left
	 * unchanged then.
	 */
	public static void textToAreas(String text, Area.Array areas) throws ReferenceException
	{
		// Parsed into result first, so areas is only changed once every part has parsed.
		Area.Array result = new Area.Array();
		// The -1 keeps empty parts, so "A1," or ",A1" throws; empty text throws too, as "" is
		// neither a column nor a row.
		for (String part : text.split(",", -1))
		{
			String[] corners = part.trim().split(":", -1);
			if (corners.length > 2)
				throw new ReferenceException(ReferenceException.eGeneric);
			int[] c1 = parseCorner(corners[0]);
			int[] c2 = corners.length == 2 ? parseCorner(corners[1]) : c1;
			// A corner with only a column (or only a row) stands for the whole column (row); both
			// corners of an area must then be of that kind, and a lone "A" or "1" is no reference.
			if ((c1[0] < 0) != (c2[0] < 0) || (c1[1] < 0) != (c2[1] < 0) || (corners.length == 1 && (c1[0] < 0 || c1[1] < 0)))
				throw new ReferenceException(ReferenceException.eGeneric);
			// Whole columns or rows take the full span: "C:C" gives rows 0..MAX_ROW, col 2; "2:3"
			// gives rows 1..2, cols 0..MAX_COL.
			result.add(new Area(c1[0] < 0 ? 0 : c1[0], c1[1] < 0 ? 0 : c1[1],
					c2[0] < 0 ? RangeRef2.MAX_ROW : c2[0], c2[1] < 0 ? RangeRef2.MAX_COL : c2[1]));
		}
		areas.clear();
		for (int i = 0; i < result.getSize(); i++)
			areas.add(result.get(i));
	}

	/** {row, col} of "[$]COL[$]ROW", with -1 for a missing part. */
	private static int[] parseCorner(String s) throws ReferenceException
	{
		int i = 0, n = s.length(), col = 0, row = 0;
		if (i < n && s.charAt(i) == '$')
			i++;
		int start = i;
		// Columns are base 26 with A as 1: "AB" is 1 * 26 + 2 = 28, column 27 once made 0-based.
		// At most 4 ASCII letters and 8 digits are read; any rest throws below.
		for (; i < n && i - start < 4 && s.charAt(i) < 128 && Character.isLetter(s.charAt(i)); i++)
			col = col * 26 + Character.toUpperCase(s.charAt(i)) - 'A' + 1;
		boolean hasCol = i > start;
		if (hasCol && i < n && s.charAt(i) == '$')
			i++;
		start = i;
		for (; i < n && i - start < 8 && s.charAt(i) >= '0' && s.charAt(i) <= '9'; i++)
			row = row * 10 + s.charAt(i) - '0';
		boolean hasRow = i > start;
		// Text left over, nothing read, or a '$' ending a corner with only a column ("A$") is no
		// reference; "$A" is.
		if (i < n || (!hasCol && !hasRow) || (hasCol && !hasRow && s.charAt(n - 1) == '$'))
			throw new ReferenceException(ReferenceException.eGeneric);
		// Rows in the text start at 1, so row 0 is refused; col is 0 when there is no column.
		if ((hasRow && (row == 0 || row > RangeRef2.MAX_ROW + 1)) || col > RangeRef2.MAX_COL + 1)
			throw new ReferenceException(ReferenceException.eBadRC);
		// "$D$4" gives {3, 3}; "C" gives {-1, 2}.
		return new int[] { hasRow ? row - 1 : -1, hasCol ? col - 1 : -1 };
	}
}
