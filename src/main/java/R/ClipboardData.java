package R;

import com.mirafen.CellException;
import com.mirafen.RangeRef;

import ui.ClipFlavor;
import ui.ClipboardAdapter;
import ui.TextClipData;

import text.collation.ChartElement;

/**
 * Cells on the clipboard: copies of the cells of the first selected area, the sheet and area they
 * came from (a paste of cut cells moves them), and the same cells as tab-separated text for other
 * programs.
 */
public class ClipboardData implements TextClipData {
	Sheet m_sheet;
	RangeRef2 m_area;
	EntryMover[][] m_cells;
	private String m_text;

	public void copy(SheetView view) throws CellException {
		m_sheet = view.getSheet();
		m_sheet.getBook().checkRecalc();
		RangeRef2 a = view.getSelection().getAreaConst(0);
		// The area is kept as its own RangeRef2, not as the selection's area object.
		m_area = new RangeRef2(a.getRow1(), a.getCol1(), a.getRow2(), a.getCol2());
		int rows = a.getRow2() - a.getRow1() + 1, cols = a.getCol2() - a.getCol1() + 1;
		// The product is taken as a long so that it cannot overflow int. At most 1 << 22 (4194304)
		// cells pass: 4096 rows by 1024 columns is allowed, and one row more throws.
		if ((long) rows * cols > 1 << 22)
			throw new ChartElement();
		m_cells = new EntryMover[rows][cols];
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < cols; c++)
				m_cells[r][c] = SheetCells.copyOf(SheetCells.get(m_sheet, a.getRow1() + r, a.getCol1() + c), 7);
		// The text covers the same area as the copied cells.
		m_text = SheetCells.getText(m_sheet, a.getRow1(), a.getCol1(), a.getRow2(), a.getCol2(), true);
	}

	/** Copies as copy does; the view's book marks the cells cut. */
	public void cut(SheetView view) throws CellException {
		copy(view);
	}

	public String getText() {
		return m_text;
	}

	private static ClipboardAdapter clipboard(SheetView view) {
		return view.getAdapter() != null ? view.getAdapter().getClipboardAdapter() : null;
	}

	/** Whether the clipboard holds text to paste. */
	public static boolean canEditPaste(SheetView view) {
		ClipboardAdapter cb = clipboard(view);
		return cb != null && cb.isDataFlavorSupported(ClipFlavor.eStringFlavor);
	}

	/** Whether the clipboard holds only text (from another program), no cells. */
	public static boolean isTextOnly(SheetView view) {
		ClipboardAdapter cb = clipboard(view);
		// The contents are asked for only when text is offered.
		Object o = cb != null && cb.isDataFlavorSupported(ClipFlavor.eStringFlavor) ? cb.getContents(ClipFlavor.eStringFlavor) : null;
		// Our own cells are also text data, so they are excluded here: they are never "text only".
		return o instanceof TextClipData && !(o instanceof ClipboardData);
	}

	/** Enters tab-separated text into the view's sheet from the first cell of the first selected area. */
	public static void paste(SheetView view, String text) {
		RangeRef2 a = view.getSelection().getAreaConst(0);
		try {
			// The text starts at the top left cell of the first area, whatever the area's size.
			SheetCells.setText(view.getSheet(), text, new RangeRef(a.getRow1(), a.getCol1(), view.getSheet()), false);
		} catch (CellException e) {
			// A failed entry surfaces as an unchecked exception, not as a quiet return.
			throw new IllegalStateException(e);
		}
		view.invalidate();
	}
}
