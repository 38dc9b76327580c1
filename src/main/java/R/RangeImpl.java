package R;

import com.mirafen.CellException;

import text.collation.CollationSpec;
import text.collation.CopyContext;

/**
 * A range of the API: areas on one or more sheets. A range attached to a view is dropped when
 * the view moves to another book.
 */
public class RangeImpl extends AreaSelection
{
	private transient SheetView m_view;
	/**
	 * The book shown when attached; checkNeedsHooked compares the view's current book with it by
	 * identity.
	 */
	private transient Workbook m_book;
	private final transient API m_api = new API();

	public RangeImpl(CollationSpec group)
	{
		super(group);
	}

	protected RangeImpl(RangeImpl src, CopyContext context)
	{
		super(src, context);
		// A copy stays attached to the same view and book.
		m_view = src.m_view;
		m_book = src.m_book;
	}

	void attach(SheetView view)
	{
		m_view = view;
		m_book = view.getBook();
	}

	/** Clears the range and lets the view go once the view shows another book. */
	@Override
	protected void checkNeedsHooked()
	{
		// A range that was never attached has no view and is left alone; once dropped, it stays
		// unattached until attach is called again.
		if (m_view != null && m_view.getBook() != m_book)
		{
			m_view = null;
			_clear();
		}
	}

	/** The view the range is attached to shows its selection again. */
	@Override
	protected void invalidate()
	{
		if (m_view != null)
			m_view.invalidateSelection();
	}

	public RangeApi getRangeAPI()
	{
		return m_api;
	}

	/**
	 * The entry of the first cell of the first area on the first sheet, and the setting of an
	 * entry into every cell of every area on every sheet.
	 */
	private class API implements RangeApi
	{
		public String getEntry() throws CellException
		{
			// An empty range has no first cell, so both reads and writes refuse it.
			if (getSheetCount() == 0 || getAreaCount() == 0)
				throw new SelectionException();
			RangeRef2 a = getAreaConst(0);
			return getSheet(0).getEntry(a.getRow1(), a.getCol1());
		}

		public void setEntry(String entry) throws CellException
		{
			if (getSheetCount() == 0 || getAreaCount() == 0)
				throw new SelectionException();
			// a locked cell of a protected sheet refuses the entry (code 1) before any is set
			for (int s = 0; s < getSheetCount(); s++)
				for (int i = 0; i < getAreaCount(); i++)
					SheetCells.checkUnlocked(getSheet(s), getAreaConst(i).getRow1(), getAreaConst(i).getCol1(), getAreaConst(i).getRow2(), getAreaConst(i).getCol2());
			// The lock check above and this pass run over every cell before any is set, so a
			// refusal in either leaves every cell as it was.
			for (int s = 0; s < getSheetCount(); s++)
				for (int i = 0; i < getAreaCount(); i++)
				{
					RangeRef2 a = getAreaConst(i);
					for (int row = a.getRow1(); row <= a.getRow2(); row++)
						for (int col = a.getCol1(); col <= a.getCol2(); col++)
							getSheet(s).checkEntry(row, col, entry);
				}
			for (int s = 0; s < getSheetCount(); s++)
				for (int i = 0; i < getAreaCount(); i++)
				{
					RangeRef2 a = getAreaConst(i);
					for (int row = a.getRow1(); row <= a.getRow2(); row++)
						for (int col = a.getCol1(); col <= a.getCol2(); col++) {
							getSheet(s).checkEntry(row, col, entry);
							getSheet(s).setEntry(row, col, entry);
						}
				}
		}
	}
}
