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
		m_areas.clear();
	}

	public void add(int top, int left, int bottom, int right)
	{
		m_areas.add(new Area(top, left, bottom, right));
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
		Area.Array result = new Area.Array();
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
		for (; i < n && i - start < 4 && s.charAt(i) < 128 && Character.isLetter(s.charAt(i)); i++)
			col = col * 26 + Character.toUpperCase(s.charAt(i)) - 'A' + 1;
		boolean hasCol = i > start;
		if (hasCol && i < n && s.charAt(i) == '$')
			i++;
		start = i;
		for (; i < n && i - start < 8 && s.charAt(i) >= '0' && s.charAt(i) <= '9'; i++)
			row = row * 10 + s.charAt(i) - '0';
		boolean hasRow = i > start;
		if (i < n || (!hasCol && !hasRow) || (hasCol && !hasRow && s.charAt(n - 1) == '$'))
			throw new ReferenceException(ReferenceException.eGeneric);
		if ((hasRow && (row == 0 || row > RangeRef2.MAX_ROW + 1)) || col > RangeRef2.MAX_COL + 1)
			throw new ReferenceException(ReferenceException.eBadRC);
		return new int[] { hasRow ? row - 1 : -1, hasCol ? col - 1 : -1 };
	}
}
