package R;

import com.mirafen.CellException;

import text.collation.FormulaText;
import text.collation.LocaleInfo;

/**
 * The commands on the cells of a view: each acts on the active sheet and on the other sheets
 * grouped with it. start and getNext walk those sheets through m_sheet and m_sheetIndex.
 */
public class CellAction
{
	private final SheetView m_view;
	private int[] m_sheets = new int[0];
	private int m_next;
	public Sheet m_sheet;
	public int m_sheetIndex;

	CellAction(SheetView view)
	{
		m_view = view;
	}

	/** Begins a walk over the active sheet and then the other selected sheets. */
	public void start()
	{
		BookWindow window = m_view.getBookViewInfo();
		Workbook book = m_view.getBook();
		int active = m_view.getSheet().getSheetNumber();
		m_sheets = new int[book.getSheetCount()];
		int n = 0;
		m_sheets[n++] = active;
		for (int i = 0; i < book.getSheetCount(); i++)
			if (i != active && window.isSheetSelected(i))
				m_sheets[n++] = i;
		m_sheets = java.util.Arrays.copyOf(m_sheets, n);
		m_next = 0;
	}

	public boolean getNext()
	{
		if (m_next >= m_sheets.length)
			return false;
		m_sheetIndex = m_sheets[m_next++];
		m_sheet = m_view.getBook().getSheet(m_sheetIndex);
		return true;
	}

	// Refuses the edit when the cell is locked on a protected sheet that it would change.
	private void checkUnlocked(Sheet sheet, int row, int col) throws CellException
	{
		if (sheet != null && sheet.isProtected() && sheet.isCellLocked(row, col))
			throw new CellException((short) 1);
		for (start(); getNext(); )
			if (m_sheet.isProtected() && m_sheet.isCellLocked(row, col))
				throw new CellException((short) 1);
	}

	public void setNumber(int row, int col, double number) throws CellException
	{
		checkUnlocked(null, row, col);
		for (start(); getNext(); )
			m_sheet.setNumber(row, col, number);
	}

	public void setText(int row, int col, String text) throws CellException
	{
		checkUnlocked(null, row, col);
		for (start(); getNext(); )
			m_sheet.setText(row, col, text);
	}

	public void setLogical(int row, int col, boolean value) throws CellException
	{
		checkUnlocked(null, row, col);
		for (start(); getNext(); )
			m_sheet.setLogical(row, col, value);
	}

	/** Enters the text as typed into the cell of the sheet and of the sheets grouped with it. */
	void setEntry(Sheet sheet, int row, int col, String entry) throws CellException
	{
		checkUnlocked(sheet, row, col);
		sheet.setEntry(row, col, entry);
		for (start(); getNext(); )
			if (m_sheet != sheet)
				m_sheet.setEntry(row, col, entry);
	}

	public void setFormula(int row, int col, boolean bArray, String formula, LocaleInfo locale) throws CellException
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void enterArrayFormula(Object context, int row1, int col1, int row2, int col2, FormulaText formula) throws CellException
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void setRowHeight(int row1, int row2, int height, boolean equalizes, boolean isAuto) throws CellException
	{
		for (start(); getNext(); )
			m_sheet.setRowHeight(row1, row2, height, equalizes, isAuto);
	}

	public void setColWidth(int col1, int col2, int width, boolean equal) throws CellException
	{
		for (start(); getNext(); )
			m_sheet.setColWidth(col1, col2, width, equal);
	}

	public void setDefaultRowHeight(int height, boolean bAuto) throws CellException
	{
		for (start(); getNext(); )
			m_sheet.setDefaultRowHeight(height, bAuto);
	}

	public void setDefaultColWidth(int width) throws CellException
	{
		for (start(); getNext(); )
			m_sheet.setDefaultColWidth(width);
	}

	public void setRowHidden(int row1, int row2, boolean hide) throws CellException
	{
		for (start(); getNext(); )
			m_sheet.setRowHidden(row1, row2, hide);
	}

	public void setColHidden(int col1, int col2, boolean hide) throws CellException
	{
		for (start(); getNext(); )
			m_sheet.setColHidden(col1, col2, hide);
	}

	/** Turns the protection of the sheets on or off, keeping their password and flags. */
	public void setEnableProtection(boolean flag)
	{
		for (start(); getNext(); )
			m_sheet.setEnableProtection(flag);
	}

	public void setColText(int col, String text) throws CellException
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void setRowText(int row, String text) throws CellException
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void setTopLeftText(String text) throws CellException
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void setHeaderWidth(int width) throws CellException
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void setHeaderHeight(int height) throws CellException
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void clearRange(int row1, int col1, int row2, int col2, boolean b, short undoType, short clearFlags, boolean bNotify) throws CellException
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void copyRange(RangeRef2 src, RangeRef2 dst, short undoType, boolean b, short copyFlags) throws CellException
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void moveRange(int row1, int col1, int row2, int col2, int offsetRow, int offsetCol, boolean b1, boolean b2, int flags) throws CellException
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void copyDown() throws CellException
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void copyRight() throws CellException
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void deleteRange(int row1, int col1, int row2, int col2, short shiftType) throws CellException
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void insertRange(int row1, int col1, int row2, int col2, short shiftType) throws CellException
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public RangeRef2[] fixRange4Filter(RangeRef2 area, Sheet sheet)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public boolean canEditCopy()
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public boolean canEditCut()
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public boolean canEditPaste()
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public boolean canEditPasteSpecial()
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public boolean canPaste()
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public boolean canPasteSpecial()
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void editPaste(boolean ignoreSrc) throws CellException
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void editPasteSpecial(short paste) throws CellException
	{
		throw new UnsupportedOperationException("not joined yet");
	}
}
