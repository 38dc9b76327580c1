package R;

import com.mirafen.CellException;

/**
 * The controller of a sheet view: the in-cell edit lifecycle, format painting, and the checks
 * of what the sheet's protection allows; the commands on the selection go through its action.
 */
public class SheetController extends ui.Controller
{
	private final SheetView m_sheetView;
	private final CellAction m_action;
	private boolean m_bEditing;
	private int m_editRow;
	private int m_editCol;
	private Sheet m_editSheet;
	private String m_editText;
	private String m_startText;
	private boolean m_bFormatPaint;

	public SheetController(SheetView view)
	{
		super(view);
		m_sheetView = view;
		m_action = new CellAction(view);
	}

	public CellAction getAction()
	{
		return m_action;
	}

	/**
	 * Starts editing the active cell with its entry, or with text (or nothing when
	 * bClearContents) in its place. Nothing starts when in-cell editing is not allowed or the
	 * sheet's protection locks the cell.
	 */
	public void startEdit(boolean bCursorAtStart, boolean bClearContents, boolean bUseBuiltInFormula,
			int nKey, String text)
	{
		int row = m_sheetView.getActiveRow(), col = m_sheetView.getActiveCol();
		Sheet sheet = m_sheetView.getSheet();
		if (m_bEditing || !m_sheetView.getSheetViewInfo().isAllowInCellEditing() || sheet.isCellLocked(row, col))
			return;
		try
		{
			m_startText = sheet.getEntry(row, col);
		}
		catch (CellException e)
		{
			return;
		}
		m_editText = text != null ? text : bClearContents ? "" : m_startText;
		m_editSheet = sheet;
		m_editRow = row;
		m_editCol = col;
		m_bEditing = true;
		m_sheetView.invalidate();
	}

	public boolean isEditing()
	{
		return m_bEditing;
	}

	/**
	 * Ends the edit; with bAccept a changed text is entered into the cell on every selected sheet.
	 */
	public void endEdit(boolean bAccept, boolean bMoveActiveCell) throws CellException
	{
		if (!m_bEditing)
			return;
		m_bEditing = false;
		m_sheetView.invalidate();
		if (bAccept && !m_editText.equals(m_startText))
			m_action.setEntry(m_editSheet, m_editRow, m_editCol, m_editText);
	}

	public void cancelEdit()
	{
		if (m_bEditing)
		{
			m_bEditing = false;
			m_sheetView.invalidate();
		}
	}

	/** Whether the protection of every selected sheet allows the action (flags as files store them). */
	public boolean isAllowedSheetAction(int flag)
	{
		BookWindow window = m_sheetView.getBookViewInfo();
		Workbook book = m_sheetView.getBook();
		for (int i = book.getSheetCount(); --i >= 0; )
			if ((window.isSheetSelected(i) || book.getSheet(i) == m_sheetView.getSheet()) && !book.getSheet(i).isAllowed(flag))
				return false;
		return true;
	}

	/** Sets sheets[0] and sheets[1] to the first and the last selected sheet. */
	public void getSingleSheetSelection(int[] sheets)
	{
		BookWindow window = m_sheetView.getBookViewInfo();
		sheets[0] = sheets[1] = window.getActiveSheetIndex();
		for (int i = m_sheetView.getBook().getSheetCount(); --i >= 0; )
			if (window.isSheetSelected(i))
			{
				sheets[0] = Math.min(sheets[0], i);
				sheets[1] = Math.max(sheets[1], i);
			}
	}

	public boolean isFormatPaintMode()
	{
		return m_bFormatPaint;
	}

	/** Format painting cannot start while a cell is edited. */
	public void startFormatPaint() throws CellException
	{
		if (m_bEditing)
			throw new CellException((short)37);
		m_bFormatPaint = true;
	}

	public void cancelFormatPaint()
	{
		m_bFormatPaint = false;
	}

	/** Whether commands record undoable edits. */
	public boolean wantsUndoableEdit()
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	// Undoable edits come with the range-edit issue.
	public void fireUndoableEdit(RegionEdit edit)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public UndoAdapter getUndoAdapter()
	{
		throw new UnsupportedOperationException("not joined yet");
	}
}
