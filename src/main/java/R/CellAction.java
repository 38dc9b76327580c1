package R;

import com.mirafen.CellException;

import text.collation.CellValue;
import text.collation.ChartElement;
import text.collation.ClipboardException;
import text.collation.FormulaText;
import text.collation.LocaleInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import ui.ClipFlavor;

import app.props.ShapeSelection;

/**
 * The commands on the cells of a view: each acts on the active sheet and on the other sheets
 * grouped with it. start and getNext walk those sheets through m_sheet and m_sheetIndex.
 */
public class CellAction implements EditListener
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

	public SheetView getView()
	{
		return m_view;
	}

	/** Begins a walk over the active sheet and then the other selected sheets. */
	public void start()
	{
		BookWindow window = m_view.getBookViewInfo();
		Workbook book = m_view.getBook();
		int active = m_view.getSheet().getSheetNumber();
		m_sheets = new int[book.getSheetCount()];
		int n = 0;
		// The active sheet comes first, then the other selected sheets. The array is sized to the
		// sheet count and trimmed to those found.
		m_sheets[n++] = active;
		for (int i = 0; i < book.getSheetCount(); i++)
			if (i != active && window.isSheetSelected(i))
				m_sheets[n++] = i;
		m_sheets = Arrays.copyOf(m_sheets, n);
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
		// Every sheet is checked before any changes, so a locked cell on one grouped sheet stops
		// the edit on all. This resets the walk, so callers start it again.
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
		// The entry is checked before the undo state is taken, so a refused entry leaves no edit
		// behind.
		sheet.checkEntry(row, col, entry);
		UndoableSheetEdit edit = beginEdit(new RangeRef2(row, col, row, col));
		sheet.setEntry(row, col, entry);
		// The given sheet is entered first, and the walk skips it so it is not entered twice.
		for (start(); getNext(); )
			if (m_sheet != sheet)
				m_sheet.setEntry(row, col, entry);
		endEdit(edit);
	}

	/** Enters a formula, written with the locale; with bArray as an array formula of the one cell. */
	public void setFormula(int row, int col, boolean bArray, String formula, LocaleInfo locale) throws CellException
	{
		checkUnlocked(null, row, col);
		for (start(); getNext(); ) {
			m_sheet.setFormula(row, col, formula, locale);
			if (bArray)
				m_sheet.getCell(row, col).m_formula.setArrayRange(m_sheet.m_book.getCalcEngine(), row, col, row, col);
		}
	}

	/** Enters one formula (invariant form) as the array formula of every cell of the range. */
	public void enterArrayFormula(Object context, int row1, int col1, int row2, int col2, FormulaText formula) throws CellException
	{
		for (int r = row1; r <= row2; r++)
			for (int c = col1; c <= col2; c++)
				checkUnlocked(null, r, c);
		for (start(); getNext(); ) {
			CalcEngine engine = m_sheet.m_book.getCalcEngine();
			// Parsed for each sheet, so references without a sheet name point to that sheet. All
			// cells of the range share this one Formula, which calcCell relies on.
			Formula f = engine.parse(formula.toString(), m_sheet, row1, col1);
			f.setArrayRange(engine, row1, col1, row2, col2);
			for (int r = row1; r <= row2; r++)
				for (int c = col1; c <= col2; c++)
					m_sheet.newCell(r, c).setFormula(f);
			// Only the top-left cell is reported as modified.
			m_sheet.m_book.cellModified(row1, col1);
		}
	}

	public void setRowHeight(int row1, int row2, int height, boolean equalizes, boolean isAuto) throws CellException
	{
		// heights are 0 to 409 points in twips; -1 goes with an automatic height
		if (height < (isAuto ? -1 : 0) || height > 8180)
			throw new ChartElement();
		for (start(); getNext(); )
			m_sheet.setRowHeight(row1, row2, height, equalizes, isAuto);
	}

	public void setColWidth(int col1, int col2, int width, boolean equal) throws CellException
	{
		// widths are 0 to 255 characters in 1/256 of a character
		if (width < 0 || width > 65535)
			throw new ChartElement();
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
		for (start(); getNext(); )
			m_sheet.setColText(col, text);
		m_view.invalidate();
	}

	public void setRowText(int row, String text) throws CellException
	{
		for (start(); getNext(); )
			m_sheet.setRowText(row, text);
		m_view.invalidate();
	}

	public void setTopLeftText(String text) throws CellException
	{
		for (start(); getNext(); )
			m_sheet.setTopLeftText(text);
		m_view.invalidate();
	}

	public void setHeaderWidth(int width) throws CellException
	{
		for (start(); getNext(); )
			m_sheet.setHeaderWidth(width);
		m_view.invalidate();
	}

	public void setHeaderHeight(int height) throws CellException
	{
		for (start(); getNext(); )
			m_sheet.setHeaderHeight(height);
		m_view.invalidate();
	}

	public void clearRange(int row1, int col1, int row2, int col2, boolean b, short undoType, short clearFlags, boolean bNotify) throws CellException
	{
		UndoableSheetEdit edit = beginEdit(new RangeRef2(row1, col1, row2, col2));
		for (start(); getNext(); )
			SheetCells.clear(m_sheet, row1, col1, row2, col2, clearFlags);
		endEdit(edit);
	}

	public void copyRange(RangeRef2 src, RangeRef2 dst, short undoType, boolean b, short copyFlags) throws CellException
	{
		UndoableSheetEdit edit = beginEdit(null);
		for (start(); getNext(); )
			SheetCells.copy(m_sheet, src, m_sheet, dst, copyFlags);
		endEdit(edit);
	}

	public void moveRange(int row1, int col1, int row2, int col2, int offsetRow, int offsetCol, boolean b1, boolean b2, int flags) throws CellException
	{
		UndoableSheetEdit edit = beginEdit(null);
		for (start(); getNext(); )
			SheetCells.move(m_sheet, row1, col1, row2, col2, m_sheet, offsetRow, offsetCol);
		endEdit(edit);
	}

	public void copyDown() throws CellException
	{
		copyFirstLine(true);
	}

	public void copyRight() throws CellException
	{
		copyFirstLine(false);
	}

	public void deleteRange(int row1, int col1, int row2, int col2, short shiftType) throws CellException
	{
		shift(row1, col1, row2, col2, shiftType, false);
	}

	public void insertRange(int row1, int col1, int row2, int col2, short shiftType) throws CellException
	{
		shift(row1, col1, row2, col2, shiftType, true);
	}

	public RangeRef2[] fixRange4Filter(RangeRef2 area, Sheet sheet)
	{
		// the runs of rows that no filter hides, or null when none is hidden
		ArrayList<RangeRef2> runs = new ArrayList<RangeRef2>();
		// Rows past the sheet's last row are not scanned. The loop goes one row past last to close
		// an open run, and such a run reaches to the area's last row. Rows 1-10 with last row 6
		// and row 3 hidden give 1-2 and 4-10.
		int last = Math.min(area.getRow2(), Math.max(sheet.getLastRow(), area.getRow1())), start = -1;
		boolean hidden = false;
		for (int r = area.getRow1(); r <= last + 1; r++)
		{
			boolean visible = r <= last && !sheet.isRowHidden(r);
			hidden |= r <= last && !visible;
			if (visible && start < 0)
				start = r;
			else if (!visible && start >= 0)
			{
				runs.add(new RangeRef2(start, area.getCol1(), r == last + 1 ? area.getRow2() : r - 1, area.getCol2()));
				start = -1;
			}
		}
		// null, not an empty array, when no row is hidden, so the whole area is used.
		return hidden ? runs.toArray(new RangeRef2[runs.size()]) : null;
	}

	public boolean canEditCopy()
	{
		return m_view.getSelection().getAreaCount() > 0;
	}

	public boolean canEditCut()
	{
		// Cut is not offered on a protected active sheet.
		return canEditCopy() && !m_view.getSheet().isProtected();
	}

	public boolean canEditPaste()
	{
		return canPaste();
	}

	public boolean canEditPasteSpecial()
	{
		return canPasteSpecial();
	}

	public boolean canPaste()
	{
		// Paste needs exactly one selected area. Its top-left is where the cells go.
		return clip() != null && m_view.getSelection().getAreaCount() == 1;
	}

	public boolean canPasteSpecial()
	{
		return canPaste();
	}

	public void editPaste(boolean ignoreSrc) throws CellException
	{
		ClipboardData clip = clip();
		if (clip == null)
			throw new ClipboardException();
		RangeRef2 dst = m_view.getSelection().getAreaConst(0);
		CutTracker cut = m_view.getBook().m_cache.m_cutTracker;
		UndoableSheetEdit edit = beginEdit(null);
		// A cut is moved once, to the active sheet, not to the grouped sheets. The tracker is
		// cleared, so pasting again copies.
		if (!ignoreSrc && cut.isCut(clip.m_sheet, clip.m_area))
		{
			// cut cells move, and the formulas that refer to them follow
			RangeRef2 a = clip.m_area;
			SheetCells.move(clip.m_sheet, a.getRow1(), a.getCol1(), a.getRow2(), a.getCol2(), m_view.getSheet(),
					dst.getRow1() - a.getRow1(), dst.getCol1() - a.getCol1());
			cut.clear();
		}
		else
			for (start(); getNext(); )
				SheetCells.paste(clip.m_cells, m_sheet, dst, 7);
		endEdit(edit);
	}

	public void editPasteSpecial(short paste) throws CellException
	{
		// what to paste, as the copy flags say: 1 formulas, 2 values, 4 formats
		ClipboardData clip = clip();
		if (clip == null)
			throw new ClipboardException();
		// At least one of the three bits must be set. Other bits are dropped.
		if ((paste & 7) == 0)
			throw new ChartElement();
		RangeRef2 dst = m_view.getSelection().getAreaConst(0);
		for (start(); getNext(); )
			SheetCells.paste(clip.m_cells, m_sheet, dst, paste & 7);
	}

	// the cells on the clipboard, or null when it holds none
	private ClipboardData clip()
	{
		Object o = m_view.getAdapter() != null
				? m_view.getAdapter().getClipboardAdapter().getContents(ClipFlavor.eStringFlavor) : null;
		return o instanceof ClipboardData ? (ClipboardData) o : null;
	}

	// inserts (insert) or deletes cells on the sheets; the bits 0x30 of the shift type are flags
	private void shift(int row1, int col1, int row2, int col2, short shiftType, boolean insert) throws CellException
	{
		UndoableSheetEdit edit = beginEdit(null);
		for (start(); getNext(); )
			SheetCells.shift(m_sheet, row1, col1, row2, col2, shiftType & ~0x30, insert);
		endEdit(edit);
	}

	// copies the first row (down) or column of each selected area over the rest of it
	private void copyFirstLine(boolean down) throws CellException
	{
		Selection sel = m_view.getSelection();
		UndoableSheetEdit edit = beginEdit(null);
		for (int i = 0; i < sel.getAreaCount(); i++)
		{
			RangeRef2 a = sel.getAreaConst(i);
			// An area one line deep has nothing to copy over.
			if (down ? a.getRow2() == a.getRow1() : a.getCol2() == a.getCol1())
				continue;
			// Rows 2-5 by columns 1-3, copied down, give a source of row 2 and a target of rows
			// 3-5.
			RangeRef2 src = new RangeRef2(a.getRow1(), a.getCol1(), down ? a.getRow1() : a.getRow2(), down ? a.getCol2() : a.getCol1());
			RangeRef2 dst = new RangeRef2(a.getRow1() + (down ? 1 : 0), a.getCol1() + (down ? 0 : 1), a.getRow2(), a.getCol2());
			for (start(); getNext(); )
				SheetCells.copy(m_sheet, src, m_sheet, dst, 7);
		}
		endEdit(edit);
	}

	/**
	 * Fills dst from the cells of src at its start (dst goes on down or right of src): numbers go
	 * on as a series with the step between the first and the last of them (a single number is
	 * repeated), a text that is an item of an autofill list goes on through the list, a text
	 * ending in a number counts on, and anything else is repeated. A list item or a counted text
	 * steps on from the first source cell by the step to the last when both are of its kind.
	 */
	public void autoFill(RangeRef2 src, RangeRef2 dst) throws CellException
	{
		// Down when dst goes below src, else right.
		boolean down = dst.getRow2() > src.getRow2();
		int n = down ? src.getRow2() - src.getRow1() + 1 : src.getCol2() - src.getCol1() + 1;
		int lines = down ? src.getCol2() - src.getCol1() + 1 : src.getRow2() - src.getRow1() + 1;
		int end = down ? dst.getRow2() : dst.getCol2();
		UndoableSheetEdit edit = beginEdit(dst);
		for (start(); getNext(); )
			for (int l = 0; l < lines; l++)
			{
				int row = src.getRow1() + (down ? 0 : l), col = src.getCol1() + (down ? l : 0);
				Cell first = m_sheet.getCell(row, col);
				Cell last = m_sheet.getCell(down ? row + n - 1 : row, down ? col : col + n - 1);
				// k counts target cells from n, and k % n cycles through the source. With n = 2, k
				// = 2, 3, 4 reads source cells 0, 1, 0.
				for (int k = n, at = (down ? row : col) + n; at <= end; k++, at++)
				{
					int r = down ? at : row, c = down ? col : at;
					Cell from = m_sheet.getCell(down ? row + k % n : row, down ? col : col + k % n);
					String str = from != null ? from.m_value.m_text : null;
					String[] list = str != null ? fillList(str) : null;
					String ft = first != null ? first.m_value.m_text : null, lt = last != null ? last.m_value.m_text : null;
					boolean series = n > 1 && ft != null && lt != null;
					if (first != null && last != null && first.m_value.getType() == CellValue.eNumber
							&& last.m_value.getType() == CellValue.eNumber && n > 1)
						m_sheet.setNumber(r, c, first.m_value.getNumber() + (last.m_value.getNumber() - first.m_value.getNumber()) / (n - 1) * k);
					else if (list != null)
					{
						List<String> items = Arrays.asList(list);
						int i = items.indexOf(str), a = items.indexOf(ft), b = items.indexOf(lt);
						// With first and last both items, the step (b - a)/(n - 1) is integer and
						// floorMod wraps negative steps. Otherwise each item moves on by one per
						// full cycle of the source, (k - k % n)/n. Items 0 and 2 of a 7-item list,
						// at k = 3, give item 6.
						m_sheet.setText(r, c, list[series && a >= 0 && b >= 0 ? Math.floorMod(a + (b - a) / (n - 1) * k, list.length)
								: (i + (k - k % n) / n) % list.length]);
					}
					else if (str != null && str.matches(".*\\d+") && !str.matches("\\d+"))
					{
						// The trailing digits and the text before them: "Item7" gives "7" and
						// "Item".
						String digits = str.replaceAll(".*?(\\d+)$", "$1"), prefix = str.substring(0, str.length() - digits.length());
						// Quoted, so characters of the prefix such as '.' match literally.
						String num = Pattern.quote(prefix) + "\\d+";
						long v = Long.parseLong(digits) + (k - k % n) / n;
						// A series only when first and last are that same prefix followed by
						// digits.
						if (series && ft.matches(num) && lt.matches(num))
						{
							long a = Long.parseLong(ft.substring(prefix.length())), b = Long.parseLong(lt.substring(prefix.length()));
							v = a + (b - a) / (n - 1) * k;
						}
						m_sheet.setText(r, c, prefix + v);
					}
					else
						SheetCells.put(m_sheet, r, c, from != null ? SheetCells.copyOf(from, 7) : null);
				}
			}
		endEdit(edit);
	}

	// the autofill list of the book that holds text as an item, or null
	private String[] fillList(String text) throws CellException
	{
		AutoFillList lists = m_view.getBook().getAutoFiller();
		for (int i = 0; i < lists.getSize(); i++)
		{
			DelimitedText items = new DelimitedText(',');
			items.set(lists.getItems(i));
			String[] a = new String[items.count()];
			for (int j = 0; j < a.length; j++)
				a[j] = items.getString(j).trim();
			// Items are trimmed before the exact, case-sensitive match. The first list holding the
			// text wins.
			if (Arrays.asList(a).contains(text))
				return a;
		}
		return null;
	}

	// an undoable edit of the active sheet as it is before a command that changes no cells but
	// those of the area (null: any), when the controller wants one
	UndoableSheetEdit beginEdit(RangeRef2 area)
	{
		SheetController c = (SheetController) m_view.getController();
		// null when there is no controller or it wants no edit. endEdit hands the null on.
		return c != null && c.wantsUndoableEdit() ? new UndoableSheetEdit(this, null, area) : null;
	}

	private void endEdit(UndoableSheetEdit edit)
	{
		SheetController c = (SheetController) m_view.getController();
		if (c != null)
			c.fireUndoableEdit(edit);
		m_view.invalidate();
	}

	public Workbook getBook()
	{
		return m_view.getBook();
	}

	public Sheet getSheet()
	{
		return m_view.getSheet();
	}

	/** Shows the sheet again after an undo or a redo. */
	public void editDone(short code)
	{
		// a shape the undo or redo took away (a drawn one) is no longer selected
		ShapeSelection shapes = getSheet().hasDrawing() ? m_view.getSelection().getDrawingSelection() : null;
		for (int i = 0; shapes != null && i < shapes.getSelectionCount(); i++)
			if (shapes.getSelection(i).deleted)
				shapes.clearSelection();
		m_view.invalidate();
	}
}
