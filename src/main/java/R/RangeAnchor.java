package R;

import java.util.function.Consumer;

import text.collation.Registrant;

/**
 * A copyable anchor on a sheet, listed in the sheet's anchors under its type, so that it follows
 * the cells when they are inserted, deleted or moved.
 */
public abstract class RangeAnchor extends CopyableAnchor
{
	/**
	 * Types: the areas of conditional formats, hyperlinks, validation rules, the autofilter, a control's linked
	 * cell, and a pivot table's cells or source list.
	 */
	public static final int eConditionalFormat = 1, eHyperlink = 2, eValidation = 3, eAutoFilter = 4, eCellLink = 5, ePivotTable = 6;

	private final int m_nType;
	private Sheet m_sheet;

	/**
	 * The anchor is on no sheet until insertAnchor lists it.
	 */
	protected RangeAnchor(Sheet sheet, int row1, int col1, int row2, int col2, int type, int flags)
	{
		super();
		set(row1, col1, row2, col2);
		m_nType = type;
	}

	public int getType()
	{
		return m_nType;
	}

	public Area getRangeDirect()
	{
		return this;
	}

	public boolean isOnSheet()
	{
		return m_sheet != null;
	}

	/** The sheet the anchor is listed on, null when it is on none. */
	Sheet getSheet()
	{
		return m_sheet;
	}

	/** Lists the anchor on the sheet. */
	public void insertAnchor(Sheet sheet, boolean notify)
	{
		m_sheet = sheet;
		sheet.m_anchors.add(this);
	}

	/** Takes the anchor off the sheet. */
	public void deleteAnchor(Sheet sheet, boolean notify)
	{
		sheet.m_anchors.remove(this);
		m_sheet = null;
	}

	/**
	 * The cells row1..row2, col1..col2 moved by dr rows and dc columns (on a delete, the cells
	 * before them are gone). An edge whose cells moved moves with them; an edge in the deleted
	 * cells goes to the edge of the gap. With nothing left, the anchor is deleted and false returned.
	 */
	public boolean cellsMoved(int row1, int col1, int row2, int col2, int dr, int dc)
	{
		int top = m_row1, left = m_col1, bottom = m_row2, right = m_col2;
		// Only three moves shift edges: rows across the anchor's whole column span, columns across
		// its whole row span, or a block holding the whole anchor. Any other move leaves the edges
		// as they are.
		if (dc == 0 && left >= col1 && right <= col2)
		{
			top = moved(top, row1, row2, dr, true);
			bottom = moved(bottom, row1, row2, dr, false);
		}
		else if (dr == 0 && top >= row1 && bottom <= row2)
		{
			left = moved(left, col1, col2, dc, true);
			right = moved(right, col1, col2, dc, false);
		}
		else if (row1 <= top && bottom <= row2 && col1 <= left && right <= col2)
		{
			top += dr;
			bottom += dr;
			left += dc;
			right += dc;
		}
		// Cells pushed past the sheet's last row or column are cut off here.
		bottom = Math.min(bottom, MAX_ROW);
		right = Math.min(right, MAX_COL);
		if (bottom < top || right < left)
		{
			// Taken off the sheet before onDeleted runs, so listeners already see isOnSheet()
			// false.
			if (m_sheet != null)
				deleteAnchor(m_sheet, false);
			onDeleted();
			return false;
		}
		if (top != m_row1 || left != m_col1 || bottom != m_row2 || right != m_col2)
		{
			set(top, left, bottom, right);
			onChanged();
		}
		return true;
	}

	/**
	 * A new anchor of the area of a part of the sheet (type eHyperlink to ePivotTable), listed on it:
	 * the part sees its area gone while the anchor is off the sheet. moved (null for none) hears
	 * each move and deletion, and each undo that puts the anchor back.
	 */
	public static RangeAnchor on(Sheet sheet, RangeRef2 area, int type, Consumer<RangeAnchor> moved)
	{
		RangeAnchor a = new RangeAnchor(sheet, area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), type, 0)
		{
			protected Registrant cloneForCopy(text.collation.CopyContext context)
			{
				return null;
			}

			protected Area.Array split(int row1, int col1, int row2, int col2)
			{
				return null;
			}

			protected CopyableAnchor coalesced()
			{
				return this;
			}

			protected void onChanged()
			{
				if (moved != null)
					moved.accept(this);
			}

			protected void onDeleted()
			{
				// A deletion reaches moved like a move; isOnSheet() is false by then.
				onChanged();
			}
		};
		a.insertAnchor(sheet, false);
		return a;
	}

	private static int moved(int edge, int from, int to, int d, boolean first)
	{
		// Example: deleting rows 5 to 7 moves rows 8 to 20 by -3 (from 8, to 20, d -3). An anchor
		// 6..10 becomes 5..7: top 6 lay in the gap and goes to 5, bottom 10 moves to 7. An anchor
		// 6..7 gives top 5 and bottom 4, and is deleted.
		if (edge >= from && edge <= to)
			return edge + d;
		if (d < 0 && edge >= from + d && edge < from)
			return first ? from + d : from + d - 1;
		return edge;
	}
}
