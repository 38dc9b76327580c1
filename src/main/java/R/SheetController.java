package R;

import com.mirafen.CellException;
import com.mirafen.GRObject;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.swing.text.JTextComponent;

import app.props.ButtonControl;
import app.props.DrawingController;
import app.props.FormControl;
import app.props.GroupShape;
import app.props.ShapeContainer;
import app.props.ShapeSelection;
import app.swing.SwingViewAdapter;
import app.widget.WidgetComponent;

import drawing.ShapeAnchor;

import incell.InCellTextArea;

import links.HyperlinkList;

import pivot.SheetContext;

import text.collation.ShapeException;
import text.collation.TextBuffer;

import ui.Controller;
import ui.DragTool;
import ui.ViewAdapter;

import view.HitHandler;

/**
 * The controller of a sheet view: the in-cell edit lifecycle, format painting, and the checks
 * of what the sheet's protection allows; the commands on the selection go through its action.
 */
public class SheetController extends Controller implements ObjectController
{
	private final SheetView m_sheetView;
	private final CellAction m_action;
	private boolean m_bEditing;
	private int m_editRow;
	private int m_editCol;
	private Sheet m_editSheet;
	private String m_editText;
	// where typing goes in the edit text; in edit mode (F2, a double click) the arrows move it
	private int m_nCaret;
	// the other end of the characters selected with setTextSelection; at the caret when none are
	private int m_nSelStart;
	/**
	 * True when the edit keeps the cell's entry (F2, a double click); then Left and Right move the
	 * caret, not the active cell.
	 */
	private boolean m_bCaretMode;
	/**
	 * The cell's entry when the edit began. An unchanged text is not entered.
	 */
	private String m_startText;
	/** The edit session: its state, and the in-cell area that shows it over the cell. */
	private CellEditor m_cellEditor;
	/**
	 * Set while the controller itself pushes text or a selection into the in-cell area, so
	 * areaChanged ignores that echo.
	 */
	private boolean m_bApplying;
	private boolean m_bFormatPaint;
	private final UndoAdapter m_undo = new UndoAdapter();
	/** The edit listeners that a component's user hands to the view. */
	private final List<SheetEditListener> m_editListeners = new ArrayList<>();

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
		// Nothing starts if an edit is already open, the window forbids in-cell editing, or the
		// cell is locked on a protected sheet.
		if (m_bEditing || !m_sheetView.getSheetViewInfo().isAllowInCellEditing() || (sheet.isProtected() && sheet.isCellLocked(row, col)))
			return;
		try
		{
			m_startText = sheet.getEntry(row, col);
		}
		catch (CellException e)
		{
			// An entry that cannot be read starts no edit.
			return;
		}
		// Typed text replaces the entry; bClearContents starts empty.
		m_editText = text != null ? text : bClearContents ? "" : m_startText;
		// The listeners see the text, and may change it, before any state is set. A refusal
		// therefore leaves no half-open edit.
		if (tellEdit(true))
			return;
		// The caret is set after the listeners have run, from the text they left.
		m_nCaret = bCursorAtStart ? 0 : m_editText.length();
		m_bCaretMode = text == null && !bClearContents;
		m_editSheet = sheet;
		m_editRow = row;
		m_editCol = col;
		m_bEditing = true;
		m_cellEditor = new CellEditor(m_sheetView);
		m_cellEditor.setEditing(true);
		m_cellEditor.setEditorText(m_editText);
		m_cellEditor.setEditorFont(CellFormatPainter.cellFontOf(sheet, sheet.getFormat(row, col)));
		// The window's in-cell area is a Swing text pane, which needs a screen.
		if (m_sheetView.getAdapter() instanceof ViewFactory && !GraphicsEnvironment.isHeadless())
		{
			InCellTextArea area = m_cellEditor.attachInCellTextArea(null, 1);
			Component c = (Component)area.getNativeTextArea();
			c.setFocusable(false);
			swing().getContainer().add(c);
			placeArea();
			// The switch pushes the edit's text into the area; the flag keeps that echo out of
			// areaChanged.
			m_bApplying = true;
			try
			{
				m_cellEditor.switchComponent(area);
			}
			finally
			{
				m_bApplying = false;
			}
		}
		m_sheetView.invalidate();
	}

	/** Puts the in-cell area over the edited cell, wider as its text grows (nowhere when the cell is not shown), with its caret where typing goes and nothing selected. */
	private void placeArea()
	{
		// Every placing drops the character selection; setTextSelection sets m_nSelStart again
		// afterwards.
		m_nSelStart = m_nCaret;
		InCellTextArea area = m_cellEditor.getInCellTextArea();
		if (area == null)
			return;
		if (area.getNativeTextArea() instanceof JTextComponent)
		{
			JTextComponent t = (JTextComponent)area.getNativeTextArea();
			// Clamped, as the area's document may be shorter than the edit text.
			t.setCaretPosition(Math.min(m_nCaret, t.getDocument().getLength()));
			t.getCaret().setVisible(true);
		}
		Rectangle rc = new Rectangle();
		SheetPainter painter = new SheetPainter(m_sheetView);
		// Lays the view out before getCellRect; this also overwrites m_rc.
		painter.hit(0, 0, m_rc);
		// A cell off the screen gives an empty rectangle.
		if (!painter.getCellRect(m_editRow, m_editCol, rc))
			rc.setBounds(0, 0, 0, 0);
		Component c = (Component)area.getNativeTextArea();
		// At least the cell's width, growing to the text's preferred width but not past the
		// container's right edge. A cell 64 wide at x 100, a 250-wide container and text 200 wide
		// give max(63, min(200, 149)) = 149.
		int width = Math.max(rc.width - 1, Math.min(c.getPreferredSize().width, c.getParent().getWidth() - rc.x - 1));
		// Offset by one pixel to sit inside the grid lines; the width is zero when the cell is not
		// shown.
		c.setBounds(rc.x + 1, rc.y + 1, rc.width > 0 ? width : 0, Math.max(rc.height - 1, 0));
	}

	/** Selects the characters from start to end of the edit, shown in the in-cell area, with the caret at end; refused when no edit goes on. */
	public void setTextSelection(int start, int end) throws CellException
	{
		if (!m_bEditing)
			throw new CellException((short)37);
		// Both ends are clamped to the text: end 10 on a 4-character text puts the caret at 4.
		m_nCaret = Math.max(0, Math.min(end, m_editText.length()));
		placeArea();
		// Set after placeArea, which resets it to the caret.
		m_nSelStart = Math.max(0, Math.min(start, m_editText.length()));
		if (m_cellEditor.getInCellTextArea() != null)
		{
			// the area's change of attributes is no change of the text
			m_bApplying = true;
			m_cellEditor.selectRange(start, end);
			m_bApplying = false;
			((JTextComponent)m_cellEditor.getInCellTextArea().getNativeTextArea()).getCaret().setSelectionVisible(true);
		}
	}

	/** Whether an in-cell area shows the edit over its cell (then the painter leaves the cell to it). */
	boolean showsInCellArea()
	{
		return m_cellEditor != null && m_cellEditor.getInCellTextArea() != null;
	}

	/** Ends the edit session and takes its in-cell area off the window. */
	private void closeCellEditor()
	{
		InCellTextArea area = m_cellEditor.getInCellTextArea();
		if (area != null)
		{
			Component c = (Component)area.getNativeTextArea();
			if (c.getParent() != null)
				c.getParent().remove(c);
			m_cellEditor.releaseInCellTextArea();
		}
		m_cellEditor.setEditing(false);
		m_cellEditor = null;
	}

	/** A change typed into the in-cell area goes to the edit; the area's own updates from the edit do not. */
	void areaChanged(String text)
	{
		if (!m_bApplying)
			setEditText(text);
	}

	public boolean isEditing()
	{
		return m_bEditing;
	}

	/**
	 * Ends the edit; with bAccept a changed text is entered into the cell on every selected sheet.
	 * An entry the cell refuses leaves the edit open with its text.
	 */
	public void endEdit(boolean bAccept, boolean bMoveActiveCell) throws CellException
	{
		if (!m_bEditing)
			return;
		// A formula is refused before anything changes when formulas are disallowed, so the edit
		// stays open. A lone '=' is let through.
		if (bAccept && !m_sheetView.getSheetViewInfo().isAllowFormulas() && m_editText.length() > 1 && m_editText.charAt(0) == '=')
			throw new CellException((short)37);
		if (bAccept && !m_editText.equals(m_startText))
			m_editSheet.checkEntry(m_editRow, m_editCol, m_editText);
		// The end listeners are told whenever bAccept is set, even for an unchanged text. A
		// refusal enters nothing but still closes the edit. Their changes to the text count in the
		// comparison.
		if (bAccept && !tellEdit(false) && !m_editText.equals(m_startText))
			m_action.setEntry(m_editSheet, m_editRow, m_editCol, m_editText);
		m_bEditing = false;
		closeCellEditor();
		m_sheetView.invalidate();
		// The active cell moves only after the edit is closed.
		if (bMoveActiveCell && m_sheetView.getSheetViewInfo().isEnterMovesDown())
			moveActive(1, 0, false);
	}

	public void cancelEdit()
	{
		if (m_bEditing)
		{
			m_bEditing = false;
			closeCellEditor();
			m_sheetView.invalidate();
			// A copy, so a listener may add or remove listeners while it is told.
			for (SheetEditListener l : new ArrayList<>(m_editListeners))
				l.cancelEdit();
		}
	}

	public void addEditListener(SheetEditListener l)
	{
		m_editListeners.add(l);
	}

	public void removeEditListener(SheetEditListener l)
	{
		m_editListeners.remove(l);
	}

	/**
	 * Tells the edit listeners that an edit starts or ends with the edit text, which they may
	 * change; true when one of them refuses it (then the edit does not start, or enters nothing).
	 */
	private boolean tellEdit(boolean bStart)
	{
		TextBuffer t = new TextBuffer();
		t.append(m_editText);
		boolean refused = false;
		// Every listener is told, even after one refuses, and each sees the text the earlier ones
		// left.
		for (SheetEditListener l : new ArrayList<>(m_editListeners))
			refused |= bStart ? l.startEdit(t, m_editText.startsWith("=")) : l.endEdit(t, !m_editText.equals(m_startText));
		m_editText = t.toString();
		return refused;
	}

	/** Tells the edit listeners of a click or a double click on a shape. */
	private void tellObject(app.props.ShapeBase shape, boolean bDouble)
	{
		GRObject o = m_sheetView.getSheet().grObject(shape);
		for (SheetEditListener l : new ArrayList<>(m_editListeners))
			if (bDouble)
				l.objectDblClicked(o);
			else
				l.objectClicked(o);
	}

	/**
	 * A click on a cell with a hyperlink: the edit listeners hear of its address, and when none
	 * takes it, a link to a place in the book selects that place.
	 */
	private void followLink(int row, int col)
	{
		HyperlinkList list = m_sheetView.getSheet().getHyperlinks(row, col, row, col);
		// Only the cell's first hyperlink is followed.
		String dest = list != null ? list.getHyperlink(0).getLinkString() : null;
		if (dest == null)
			return;
		// A listener returning true has handled the link.
		for (SheetEditListener l : new ArrayList<>(m_editListeners))
			if (l.hyperlinkClicked(dest, row))
				return;
		Workbook book = m_sheetView.getBook();
		RangeImpl range = new RangeImpl(m_sheetView.getGroup());
		try
		{
			// A leading '#' is dropped; the rest is evaluated as a reference relative to the
			// view's sheet.
			if (!book.getCalcEngine().evaluate(dest.startsWith("#") ? dest.substring(1) : dest, m_sheetView.getSheet(), 0, 0, false,
					book.getGroup().getBasicLocaleInfo()).getRange(range) || range.getAreaCount() == 0)
				return;
			// A reference to another sheet switches the view to that sheet before selecting.
			if (range.getSheetCount() > 0)
				m_sheetView.setSheet(range.getSheet(0));
			RangeRef2 a = range.getAreaConst(0);
			m_sheetView.getBookModel().setSelection(a.getRow1(), a.getCol1(), a.getRow2(), a.getCol2());
		}
		catch (CellException e)
		{
			// not a place in the book
		}
	}

	/** Whether the protection of every selected sheet allows the action (flags as files store them). */
	public boolean isAllowedSheetAction(int flag)
	{
		BookWindow window = m_sheetView.getBookViewInfo();
		Workbook book = m_sheetView.getBook();
		// The view's own sheet is checked even when the window does not mark it selected.
		for (int i = book.getSheetCount(); --i >= 0; )
			if ((window.isSheetSelected(i) || book.getSheet(i) == m_sheetView.getSheet()) && !book.getSheet(i).isAllowed(flag))
				return false;
		return true;
	}

	/** Sets sheets[0] and sheets[1] to the first and the last selected sheet. */
	public void getSingleSheetSelection(int[] sheets)
	{
		BookWindow window = m_sheetView.getBookViewInfo();
		// Starts from the active sheet, so the result always includes it even when no sheet is
		// marked selected. sheets needs at least two slots.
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

	public String getEditText()
	{
		return m_editText;
	}

	/** Whether this cell is the one being edited. */
	public boolean isEditing(Sheet sheet, int row, int col)
	{
		return m_bEditing && sheet == m_editSheet && row == m_editRow && col == m_editCol;
	}

	/** Replaces the text being edited (the edit bar and the cell show the same text). */
	public void setEditText(String text)
	{
		if (m_bEditing)
		{
			if (m_nCaret >= m_editText.length() || m_nCaret > text.length())
				m_nCaret = text.length();
			m_editText = text;
			m_cellEditor.setEditorText(text);
			InCellTextArea area = m_cellEditor.getInCellTextArea();
			if (area != null && !text.equals(area.getText()))
			{
				m_bApplying = true;
				try
				{
					m_cellEditor.applyEditorState(area);
				}
				finally
				{
					m_bApplying = false;
				}
			}
			placeArea();
			m_sheetView.invalidate();
		}
	}

	// The mouse: the tool under the pointer gives the cursor; the controller does the selecting.
	private final SheetTool m_selectTool = new SheetTool(this, (short)0, true),
		m_headerTool = new SheetTool(this, (short)12, true), m_colEdgeTool = new SheetTool(this, (short)3, false),
		m_rowEdgeTool = new SheetTool(this, (short)5, false), m_fillTool = new SheetTool(this, (short)9, true);
	private final ScrollTool m_scrollTool = new ScrollTool(this);
	private final int[] m_rc = new int[2];
	/**
	 * -1 when no press is being dragged; otherwise the hit code of the press, or HIT_SHAPE.
	 */
	private int m_nDragHit = -1;
	/**
	 * The cell a selection grows from. While an edge is dragged these hold the index and a pixel
	 * offset instead.
	 */
	private int m_anchorRow, m_anchorCol;
	private boolean m_bAdding;

	/** A mouse tool of the sheet: only its cursor and whether it scrolls past the edge differ. */
	private static final class SheetTool extends DragTool
	{
		SheetTool(SheetController owner, short nCursor, boolean bAutoScroll)
		{
			super(owner, nCursor, bAutoScroll);
		}

		@Override
		public boolean down()
		{
			return true;
		}

		@Override
		public boolean move()
		{
			return true;
		}

		@Override
		public boolean up()
		{
			return true;
		}

		@Override
		public boolean wantDblClk()
		{
			return !((SheetController)owner).m_bListPress;
		}

		@Override
		public boolean dblClk()
		{
			return true;
		}
	}

	/** The sheet of the controller's view. */
	public Sheet getSheet()
	{
		return m_sheetView.getSheet();
	}

	private HitHandler m_pivotDblClick, m_pivotSelect, m_pivotRowItems, m_pivotColItems;

	// whether the pivot tool takes the cell (row, col) at (x, y): a value cell of a pivot range
	private boolean pivotHit(int x, int y)
	{
		Rectangle rc = new Rectangle();
		// With no pivot ranges, or no rectangle for the cell, the click goes to the other tools.
		// m_rc must hold the cell from the preceding hit.
		if (m_sheetView.getSheet().getPivotRangeCount() == 0 || !m_sheetView.getPainter(0).getCellRect(m_rc[0], m_rc[1], rc))
			return false;
		// The pivot tools are made once, on the first hit over a sheet with pivot ranges.
		if (m_pivotDblClick == null)
		{
			m_pivotContext = new SheetContext(this, m_sheetView);
			m_pivotDblClick = m_pivotContext.createDblClickTool();
			m_pivotSelect = m_pivotContext.createSelectTool();
			m_pivotRowItems = m_pivotContext.createItemSelectTool(1);
			m_pivotColItems = m_pivotContext.createItemSelectTool(2);
		}
		// The point as a fractional row and column: 5 pixels down a 20-pixel cell in row 5 gives
		// 5.25. A zero-sized cell divides by 1.
		double rowEx = m_rc[0] + (y - rc.y) / (double)Math.max(1, rc.height), colEx = m_rc[1] + (x - rc.x) / (double)Math.max(1, rc.width);
		m_pivotTool = null;
		// The first tool that takes the point wins, in this order.
		for (HitHandler tool : new HitHandler[] { m_pivotSelect, m_pivotRowItems, m_pivotColItems, m_pivotDblClick })
			if (m_pivotTool == null && tool.hitAt(m_rc[0], m_rc[1], rowEx, colEx))
				m_pivotTool = tool;
		return m_pivotTool != null;
	}

	private SheetContext m_pivotContext;
	private HitHandler m_pivotTool;

	private int hit(int x, int y)
	{
		return new SheetPainter(m_sheetView).hit(x, y, m_rc);
	}

	@Override
	protected boolean findMouser(DragTool[] mouser)
	{
		// Without an adapter there is no pointer to track.
		if (m_sheetView.getAdapter() == null)
			return false;
		// The scroll tool is asked before any cell is hit.
		if (m_scrollTool.hit())
		{
			mouser[0] = m_scrollTool;
			return true;
		}
		switch (hit(m_sheetView.getAdapter().getMouseX(), m_sheetView.getAdapter().getMouseY()))
		{
		case SheetPainter.HIT_CELL:
			// a shape over a pivot range takes its own clicks
			mouser[0] = pivotHit(m_sheetView.getAdapter().getMouseX(), m_sheetView.getAdapter().getMouseY())
				&& new SheetPainter(m_sheetView).hitShape(m_sheetView.getAdapter().getMouseX(), m_sheetView.getAdapter().getMouseY()) == null ? m_pivotTool : m_selectTool;
			return true;
		case SheetPainter.HIT_COL_HEADER: case SheetPainter.HIT_ROW_HEADER: case SheetPainter.HIT_CORNER:
			mouser[0] = m_headerTool; return true;
		case SheetPainter.HIT_COL_EDGE: mouser[0] = m_colEdgeTool; return true;
		case SheetPainter.HIT_ROW_EDGE: mouser[0] = m_rowEdgeTool; return true;
		case SheetPainter.HIT_FILL: mouser[0] = m_fillTool; return true;
		case SheetPainter.HIT_DROPDOWN: mouser[0] = m_headerTool; return true;
		}
		return false;
	}

	private SwingViewAdapter swing()
	{
		return (SwingViewAdapter)m_sheetView.getAdapter();
	}

	/**
	 * A press ends an edit, then selects: a cell, or whole columns, rows or the sheet from the
	 * headers; shift extends the area from its anchor and control adds a new area.
	 */
	@Override
	public boolean mouseDown(WidgetComponent component, int x, int y)
	{
		// An open edit is stored first; a refused entry keeps the edit and swallows the press.
		if (!acceptEdit(false))
			return true;
		((SheetClientView) m_sheetView.getClientView()).endEditText(null);
		swing().requestFocus();
		// In scroll mode a press selects nothing.
		m_nDragHit = m_sheetView.m_bInScrollMode ? -1 : hit(x, y);
		// Kept for wantDblClk: the press after one that opened a list counts as a new press.
		m_bListPress = m_nDragHit == SheetPainter.HIT_DROPDOWN;
		// Drawing a new shape or grabbing a handle comes before selecting a shape or a cell.
		if ((m_nDragHit == SheetPainter.HIT_CELL || m_nDragHit == SheetPainter.HIT_FILL) && shapeMouseDown(x, y))
			return true;
		if (m_nDragHit == SheetPainter.HIT_DROPDOWN)
		{
			m_nDragHit = -1;
			openList();
			return true;
		}
		if (m_nDragHit == SheetPainter.HIT_CELL && clickShape(x, y))
		{
			// a selected shape is moved by dragging it
			ShapeSelection shapes = m_sheetView.getSelection().getDrawingSelection();
			// A drag moves the shape only when it is the one shape selected and still under the
			// pointer. Otherwise the press ends here.
			m_nDragHit = shapes.getSelectionCount() == 1 && shapes.getSelection(0) == new SheetPainter(m_sheetView).hitShape(x, y)
				&& startShapeDrag(shapes.getSelection(0), 4, x, y) ? HIT_SHAPE : -1;
			return true;
		}
		if (m_nDragHit == SheetPainter.HIT_COL_EDGE || m_nDragHit == SheetPainter.HIT_ROW_EDGE)
		{
			// Dragging an edge between two headers sizes the column (row) before it.
			SheetPainter painter = new SheetPainter(m_sheetView);
			boolean bCol = m_nDragHit == SheetPainter.HIT_COL_EDGE;
			// The anchor fields are reused here: the column (row) index, and the pixel offset that
			// mouseMove subtracts from the pointer.
			m_anchorRow = bCol ? m_rc[1] : m_rc[0];
			m_anchorCol = (bCol ? x : y) - (bCol ? painter.colToPixels(m_anchorRow) : painter.rowToPixels(m_anchorRow));
			return true;
		}
		if (m_nDragHit == SheetPainter.HIT_TAB)
			m_sheetView.setSheet(m_sheetView.getBook().getSheet(m_rc[1]));
		if (m_nDragHit == SheetPainter.HIT_FILL)
			m_fillSource = m_sheetView.getSelection().getAreaConst(0);
		// No hit, or a hit code from HIT_COL_EDGE up, selects no cells.
		if (m_nDragHit == SheetPainter.HIT_NONE || m_nDragHit >= SheetPainter.HIT_COL_EDGE)
			return true;
		boolean bShift = swing().isShiftDown(), bCtrl = swing().isControlDown();
		// With shift the earlier press's anchor stays, so the area grows from it.
		if (!bShift)
		{
			m_anchorRow = m_nDragHit == SheetPainter.HIT_COL_HEADER || m_nDragHit == SheetPainter.HIT_CORNER ? 0 : m_rc[0];
			m_anchorCol = m_nDragHit == SheetPainter.HIT_ROW_HEADER || m_nDragHit == SheetPainter.HIT_CORNER ? 0 : m_rc[1];
		}
		// Cleared first so a Ctrl press adds a new area in select; set afterwards so the drag that
		// follows reshapes that area.
		m_bAdding = false;
		m_sheetView.clearShapeSelection();
		select(m_rc[0], m_rc[1], bCtrl && !bShift);
		m_bAdding = bCtrl && !bShift;
		return true;
	}

	// ---- drawing objects: a drawing mode draws a new one; a selected one is moved by dragging it
	// and sized by dragging its handles

	/** m_nDragHit while a shape is moved, sized or drawn. */
	private static final int HIT_SHAPE = 100;
	/** The handle dragged: 3 * row + column of the 3 by 3 handles, 4 (the middle) to move. */
	private int m_nHandle;
	private int m_dragX, m_dragY;
	private boolean m_bDrawn;
	private app.props.ShapeBase m_dragShape;
	/** The shape dragged and the shapes of it, with their places in points when the drag began. */
	private final Map<app.props.ShapeBase, ShapeAnchor> m_dragFrom = new LinkedHashMap<>();
	/** The undoable edit of a shape's drawing, move or size, made when the drag began (before a drawn shape is added). */
	private UndoableEditBase m_dragEdit;

	private SheetDrawingClient drawingClient()
	{
		return (SheetDrawingClient) m_sheetView.getSheet().getDrawingClient();
	}

	// points in a pixel at the view's zoom
	private static double pointsPerPixel(SheetPainter painter)
	{
		// Zoom is in percent. At 96 dpi and zoom 100 this is 7200 / 9600 = 0.75 points per pixel;
		// at zoom 200 it is 0.375.
		return 72.0 * 100 / (painter.dpi * painter.zoom);
	}

	/** The pixel bounds of a shape whose first cell is shown, else null (call after hit). */
	private Rectangle shapePixels(SheetPainter painter, app.props.ShapeBase shape)
	{
		Rectangle cell = new Rectangle();
		// Only shapes placed by cell anchors get pixel bounds here.
		if (!(shape.getClientAnchorReadOnly() instanceof CellAnchor))
			return null;
		CellAnchor a = (CellAnchor) shape.getClientAnchorReadOnly();
		if (!painter.getCellRect(a.getRow1(), a.getCol1(), cell))
			return null;
		ShapeAnchor p = drawingClient().getShapeAnchor(a);
		double s = pointsPerPixel(painter);
		// m_nC1 and m_nR1 are taken as 1024ths of the first cell's width and 256ths of its height:
		// 512 in a 64-pixel cell is 32 pixels in. The size comes from the anchor's points.
		return new Rectangle(cell.x + cell.width * a.m_nC1 / 1024, cell.y + cell.height * a.m_nR1 / 256,
			(int) Math.round((p.getRight() - p.getLeft()) / s), (int) Math.round((p.getBottom() - p.getTop()) / s));
	}

	/** The pixel bounds of the shape in the window, null when its first cell is not shown. */
	Rectangle shapeBounds(app.props.ShapeBase shape)
	{
		SheetPainter painter = new SheetPainter(m_sheetView);
		// The painter needs a hit to lay out the view before getCellRect.
		painter.hit(0, 0, new int[2]);
		return shapePixels(painter, shape);
	}

	/**
	 * A press in a drawing mode draws a new shape from the point (its lower right corner follows
	 * the drag); a press on a handle of a selected shape sizes it.
	 */
	private boolean shapeMouseDown(int x, int y)
	{
		DrawingController dc = ((SheetClientView) m_sheetView.getClientView()).getDrawingController();
		// A drawing mode draws whether or not the sheet has a drawing yet.
		if (dc.getDrawingModeType() >= 0)
		{
			m_nDragHit = -1;
			// Begun before the shape is added, so the addition is undone together with the drag.
			UndoableEditBase edit = m_action.beginEdit(null);
			app.props.ShapeBase shape = drawNew(dc, x, y);
			// The mode lasts for one shape.
			dc.cancelDrawingMode();
			// Handle 8, the lower right corner, follows the drag.
			if (shape != null && startShapeDrag(shape, 8, x, y))
			{
				m_nDragHit = HIT_SHAPE;
				m_bDrawn = true;
				m_dragEdit = edit;
			}
			return true;
		}
		if (!m_sheetView.getSheet().hasDrawing())
			return false;
		SheetPainter painter = new SheetPainter(m_sheetView);
		painter.hit(x, y, new int[2]);
		ShapeSelection shapes = m_sheetView.getSelection().getDrawingSelection();
		for (int i = 0; i < shapes.getSelectionCount(); i++)
		{
			Rectangle r = shapePixels(painter, shapes.getSelection(i));
			// Handle h sits at column h % 3 and row h / 3 of the bounds, at 0, half or full size.
			// A press within 4 pixels grabs it, and the middle (4) is skipped. Handle 5 of a 100
			// by 40 shape at (10, 10) is at (110, 30).
			for (int h = 0; r != null && h < 9; h++)
				if (h != 4 && Math.abs(x - (r.x + r.width * (h % 3) / 2)) <= 4 && Math.abs(y - (r.y + r.height * (h / 3) / 2)) <= 4
					&& startShapeDrag(shapes.getSelection(i), h, x, y))
				{
					m_nDragHit = HIT_SHAPE;
					return true;
				}
		}
		return false;
	}

	// the new shape of the drawing mode at the pixel, selected; null when the sheet refuses it
	private app.props.ShapeBase drawNew(DrawingController dc, int x, int y)
	{
		short[] kinds = { GRObject.eRectangle, GRObject.eOval, GRObject.eLine, GRObject.eText };
		short mode = dc.getDrawingModeShape();
		// Outside the table and the two special cases, the shape is a rectangle.
		short type = dc.getDrawingModeType() == 2 ? (mode == 5 ? GRObject.eChart : mode)
			: mode == 19 ? GRObject.eArc : mode >= 0 && mode < kinds.length ? kinds[mode] : GRObject.eRectangle;
		SheetPainter painter = new SheetPainter(m_sheetView);
		int[] rc = new int[2];
		painter.hit(x, y, rc);
		Rectangle cell = new Rectangle();
		painter.getCellRect(rc[0], rc[1], cell);
		double s = pointsPerPixel(painter);
		// The press in points from the sheet's corner: the cell's start plus the pixels into the
		// cell. The shape starts with zero size at that point.
		double left = drawingClient().colStart(rc[1]) + (x - cell.x) * s, top = drawingClient().rowStart(rc[0]) + (y - cell.y) * s;
		try
		{
			app.props.ShapeBase shape = m_sheetView.getSheet().addGRObject(type, left, top, left, top).getShapeImpl();
			ShapeSelection shapes = m_sheetView.getSelection().getDrawingSelection();
			shapes.setSelection(shape, (short) 0);
			return shape;
		}
		catch (CellException | RuntimeException e)
		{
			// A shape the sheet refuses gives a beep and no shape.
			Toolkit.getDefaultToolkit().beep();
			return null;
		}
	}

	/** Begins dragging handle of shape from the pixel: keeps the places of the shape and its shapes. */
	private boolean startShapeDrag(app.props.ShapeBase shape, int handle, int x, int y)
	{
		// Shapes not anchored to cells, and any shape on a protected sheet, are not dragged.
		if (!(shape.getClientAnchorReadOnly() instanceof CellAnchor) || m_sheetView.getSheet().isProtected)
			return false;
		// The dragged shape goes first in the map (insertion order), followed by the shapes of a
		// group, found recursively.
		m_dragFrom.clear();
		keepPlace(shape);
		m_dragShape = shape;
		m_nHandle = handle;
		m_dragX = x;
		m_dragY = y;
		m_bDrawn = false;
		// A drawn shape replaces this with the edit begun before the shape was added.
		m_dragEdit = m_action.beginEdit(null);
		return true;
	}

	private void keepPlace(app.props.ShapeBase shape)
	{
		if (shape.getClientAnchorReadOnly() instanceof CellAnchor)
			m_dragFrom.put(shape, drawingClient().getShapeAnchor(shape.getClientAnchorReadOnly()));
		if (shape instanceof GroupShape)
			for (int i = 0; i < ((GroupShape) shape).getShapeCount(); i++)
				keepPlace(((GroupShape) shape).getShapeImpl(i));
	}

	/**
	 * Moves (the middle handle) or sizes the shape by the pixels dragged: the edges of the handle
	 * follow the pointer; the shapes of a group keep their places in it.
	 */
	private void dragShape(int x, int y)
	{
		double s = pointsPerPixel(new SheetPainter(m_sheetView)), dx = (x - m_dragX) * s, dy = (y - m_dragY) * s;
		ShapeAnchor from = m_dragFrom.get(m_dragShape);
		int hx = m_nHandle % 3, hy = m_nHandle / 3;
		boolean move = m_nHandle == 4;
		// a move stops at the sheet's top and left edges
		if (move)
		{
			dx = Math.max(dx, -from.getLeft());
			dy = Math.max(dy, -from.getTop());
		}
		double l = from.getLeft() + (move || hx == 0 ? dx : 0), r = from.getRight() + (move || hx == 2 ? dx : 0);
		double t = from.getTop() + (move || hy == 0 ? dy : 0), b = from.getBottom() + (move || hy == 2 ? dy : 0);
		// Sorted, so dragging an edge past the opposite one swaps the sides instead of giving a
		// negative size; no coordinate goes below 0.
		double[] to = { Math.max(0, Math.min(l, r)), Math.max(0, Math.min(t, b)), Math.max(0, Math.max(l, r)), Math.max(0, Math.max(t, b)) };
		double w = from.getRight() - from.getLeft(), h = from.getBottom() - from.getTop();
		// The scale for the group's shapes; a zero width or height keeps scale 1. Widening a
		// 100-point shape by 50 gives sx 1.5, so a member at 20 to 40 points in goes to 30 to 60.
		double sx = w > 0 ? (to[2] - to[0]) / w : 1, sy = h > 0 ? (to[3] - to[1]) / h : 1;
		for (Map.Entry<app.props.ShapeBase, ShapeAnchor> e : m_dragFrom.entrySet())
		{
			ShapeAnchor a = e.getValue();
			SheetShapeAnchor place = e.getKey() == m_dragShape ? new SheetShapeAnchor(to[0], to[1], to[2], to[3], null)
				: new SheetShapeAnchor(to[0] + (a.getLeft() - from.getLeft()) * sx,
				to[1] + (a.getTop() - from.getTop()) * sy, to[0] + (a.getRight() - from.getLeft()) * sx,
				to[1] + (a.getBottom() - from.getTop()) * sy, null);
			// Every anchor is rebuilt from the places kept when the drag began, not from the last
			// move, so the moves do not add up errors.
			e.getKey().setClientAnchor(drawingClient().getClientAnchor(e.getKey().getClientAnchorReadOnly(), place));
		}
		m_sheetView.invalidate();
	}

	/** Ends a drag; a shape drawn with a click (no drag) gets the size of one inch by half an inch. */
	private void endShapeDrag(int x, int y)
	{
		// A release within 3 pixels of the press counts as no drag.
		if (m_bDrawn && Math.abs(x - m_dragX) < 3 && Math.abs(y - m_dragY) < 3)
		{
			ShapeAnchor a = m_dragFrom.get(m_dragShape);
			m_dragShape.setClientAnchor(drawingClient().getClientAnchor(m_dragShape.getClientAnchorReadOnly(),
				new SheetShapeAnchor(a.getLeft(), a.getTop(), a.getLeft() + 72, a.getTop() + 36, null)));
		}
		else
			dragShape(x, y);
		// A drag that ends where it started adds nothing to the history.
		if (m_bDrawn || x != m_dragX || y != m_dragY)
			fireUndoableEdit(m_dragEdit);
		m_dragShape = null;
		m_dragFrom.clear();
		m_bDrawn = false;
		m_sheetView.invalidate();
	}

	/**
	 * A press on a shape: a check box or option button is clicked, any other shape is selected.
	 * A press beside the shapes clears the shape selection.
	 */
	private boolean clickShape(int x, int y)
	{
		app.props.ShapeBase shape = new SheetPainter(m_sheetView).hitShape(x, y);
		ShapeSelection shapes = m_sheetView.getSheet().hasDrawing() ? m_sheetView.getSelection().getDrawingSelection() : null;
		if (shape == null)
		{
			if (shapes != null && shapes.getSelectionCount() > 0)
			{
				shapes.clearSelection();
				m_sheetView.invalidate();
			}
			return false;
		}
		try
		{
			Rectangle r = shapeBounds(shape);
			if (shape instanceof ButtonControl)
				((ButtonControl) shape).click();
			else if (shape instanceof ComboBoxSupport && ((ComboBoxSupport) shape).m_eControl == 20 && !((ComboBoxSupport) shape).isUsedByFilter() && r != null)
				showList((ComboBoxSupport) shape, r);
			else if (shape instanceof ComboBoxSupport && ((ComboBoxSupport) shape).m_eControl == 18 && r != null)
				ShapePainter.clickList((ComboBoxSupport) shape, r, x, y, new SheetPainter(m_sheetView).zoom);
			else
				shapes.setSelection(shape, (short) 0);
		}
		catch (ShapeException e)
		{
			// A control that refuses the click leaves the press to the cell below it.
			return false;
		}
		m_sheetView.invalidate();
		tellObject(shape, false);
		return true;
	}

	// the area the fill handle is dragged from
	private RangeRef2 m_fillSource;

	/** The area a fill handle dragged to the cell (row, col) fills: the source grown down or right. */
	private RangeRef2 fillTarget(int row, int col)
	{
		RangeRef2 src = m_fillSource;
		int dr = row - src.getRow2(), dc = col - src.getCol2();
		// Down wins when the pointer is at least as far down as right; a pointer above or left of
		// the source leaves the source unchanged. Rows 1 to 2 of column 1 with the pointer at (5,
		// 3) give dr 3 and dc 2, so rows 1 to 5.
		if (dr > 0 && dr >= dc)
			return new RangeRef2(src.getRow1(), src.getCol1(), row, src.getCol2());
		return dc > 0 ? new RangeRef2(src.getRow1(), src.getCol1(), src.getRow2(), col) : src;
	}

	@Override
	public boolean mouseMove(WidgetComponent component, int x, int y)
	{
		if (m_nDragHit == HIT_SHAPE && swing().isMouseDown())
		{
			dragShape(x, y);
			return true;
		}
		if (m_nDragHit == SheetPainter.HIT_FILL && swing().isMouseDown())
		{
			hit(x, y);
			RangeRef2 t = fillTarget(m_rc[0], m_rc[1]);
			// The active cell stays where it was while the fill area grows.
			m_sheetView.getSelection().setSelection(t.getRow1(), t.getCol1(), t.getRow2(), t.getCol2(), t.getRow1(), t.getCol1(),
					m_sheetView.getActiveRow(), m_sheetView.getActiveCol());
			m_sheetView.invalidate();
			return true;
		}
		if ((m_nDragHit == SheetPainter.HIT_COL_EDGE || m_nDragHit == SheetPainter.HIT_ROW_EDGE) && swing().isMouseDown())
		{
			// The size never goes below zero.
			resize(m_nDragHit == SheetPainter.HIT_COL_EDGE, Math.max((m_nDragHit == SheetPainter.HIT_COL_EDGE ? x : y) - m_anchorCol, 0));
			return true;
		}
		// Only presses on cells and headers drag a selection.
		if (m_nDragHit < 0 || m_nDragHit >= SheetPainter.HIT_COL_EDGE || !swing().isMouseDown())
			return false;
		hit(x, y);
		select(m_rc[0], m_rc[1], false);
		return true;
	}

	/** Sets the width (height) of the column (row) being dragged to the pixels, at the view's zoom. */
	private void resize(boolean bCol, int pixels)
	{
		SheetPainter painter = new SheetPainter(m_sheetView);
		try
		{
			if (bCol)
				m_action.setColWidth(m_anchorRow, m_anchorRow, pixels * 256 * 100 / (7 * painter.zoom), false);
			else
				m_action.setRowHeight(m_anchorRow, m_anchorRow, pixels * 1440 * 100 / (painter.dpi * painter.zoom), false, false);
		}
		catch (CellException e)
		{
			// A refused size ends the drag, so the error is not shown again on every move.
			m_nDragHit = -1;
			showError(e);
		}
		m_sheetView.invalidate();
	}

	/** Letting go of the fill handle fills the area it was dragged over from the source area. */
	@Override
	public boolean mouseUp(WidgetComponent component, int x, int y)
	{
		if (m_nDragHit == HIT_SHAPE)
			endShapeDrag(x, y);
		// A link is followed only when the release lands on the cell pressed (the anchor).
		if (m_nDragHit == SheetPainter.HIT_CELL && hit(x, y) == SheetPainter.HIT_CELL && m_rc[0] == m_anchorRow && m_rc[1] == m_anchorCol)
			followLink(m_rc[0], m_rc[1]);
		if (m_nDragHit == SheetPainter.HIT_FILL)
		{
			hit(x, y);
			RangeRef2 t = fillTarget(m_rc[0], m_rc[1]);
			try
			{
				// A fill back onto the source does nothing.
				if (!t.equals(m_fillSource))
					m_action.autoFill(m_fillSource, t);
			}
			catch (CellException e)
			{
				showError(e);
			}
			m_sheetView.invalidate();
		}
		// Every release ends the drag.
		m_nDragHit = -1;
		return true;
	}

	@Override
	public boolean mouseDblClk(WidgetComponent component, int x, int y)
	{
		// a double click on a pivot range's value cell showed its detail instead
		app.props.ShapeBase shape = hit(x, y) == SheetPainter.HIT_CELL ? new SheetPainter(m_sheetView).hitShape(x, y) : null;
		if (shape != null)
			tellObject(shape, true);
		// on a control the second press is a click of its own (not on an open drop-down)
		if (shape instanceof FormControl)
		{
			if (!(shape instanceof ComboBoxSupport && ((ComboBoxSupport) shape).m_eControl == 20))
				clickShape(x, y);
		}
		else if (shape != null && shape.getTextboxView() != null)
			shape.getTextboxView().getEditController().startEditTextbox();
		else if (shape == null && hit(x, y) == SheetPainter.HIT_CELL && (m_pivotTool == null || getMouser() != m_pivotTool))
			startEdit(false, false, false, 0, null);
		return true;
	}

	/**
	 * Selects from the anchor to (row, col) as the press that started the drag hit: cells, whole
	 * columns, whole rows or all (as areas: the header flags stay for the headers themselves);
	 * bAdd keeps the other areas.
	 */
	private void select(int row, int col, boolean bAdd)
	{
		Selection sel = m_sheetView.getSelection();
		boolean bCols = m_nDragHit == SheetPainter.HIT_COL_HEADER || m_nDragHit == SheetPainter.HIT_CORNER;
		boolean bRows = m_nDragHit == SheetPainter.HIT_ROW_HEADER || m_nDragHit == SheetPainter.HIT_CORNER;
		// Clamped, as a drag may run past the sheet's first and last cells.
		row = Math.min(Math.max(row, 0), RangeRef2.MAX_ROW);
		col = Math.min(Math.max(col, 0), RangeRef2.MAX_COL);
		// A press on the column headers or the corner takes whole columns (rows 0 to MAX_ROW); on
		// the row headers or the corner, whole rows.
		int row1 = Math.min(m_anchorRow, row), row2 = bCols ? RangeRef2.MAX_ROW : Math.max(m_anchorRow, row);
		int col1 = Math.min(m_anchorCol, col), col2 = bRows ? RangeRef2.MAX_COL : Math.max(m_anchorCol, col);
		if (bCols)
			row1 = 0;
		if (bRows)
			col1 = 0;
		// Over whole columns the active cell goes to the top visible row; over whole rows, to the
		// left visible column.
		int activeRow = bCols ? m_sheetView.getTopRow() : m_anchorRow, activeCol = bRows ? m_sheetView.getLeftCol() : m_anchorCol;
		// without AllowSelections a press makes only its cell active
		if (!m_sheetView.getSheetViewInfo().isAllowSelections())
		{
			if (bCols || bRows)
				return;
			row1 = row2 = m_anchorRow;
			col1 = col2 = m_anchorCol;
			bAdd = false;
		}
		if (bAdd)
		{
			sel.add(row1, col1, row2, col2);
			sel.setActiveCell(activeRow, activeCol);
		}
		else if (m_bAdding)
		{
			// A Ctrl drag reshapes the area its press added, which is the last one.
			sel.setArea(sel.getAreaCount() - 1, row1, col1, row2, col2);
			sel.setActiveCell(activeRow, activeCol);
		}
		else
		{
			// Otherwise the selection becomes this single area.
			sel.setSelection(row1, col1, row2, col2, m_anchorRow, m_anchorCol, activeRow, activeCol);
		}
		m_sheetView.invalidate();
	}

	private ShapeContainer m_listDrawing;
	private ComboBoxSupport.View m_list;
	/** The last press opened a list: the next press is a new one, no double click (a list closed by key leaves the count). */
	private boolean m_bListPress;

	/** The list of the active cell when it is open, else null. */
	public DropdownSelector.View getList()
	{
		DropdownSelector popup = m_list != null ? ((ComboBoxHandler)m_list.m_listener).getPopup() : null;
		return popup != null ? popup.view : null;
	}

	/**
	 * Opens the list of the active cell's list validation under the cell (Alt+Down does it too):
	 * a drop-down control linked to the cell, made in a drawing of its own, whose pick enters the
	 * item into the cell (notifyObjClicked).
	 */
	public void openList()
	{
		int row = m_sheetView.getActiveRow(), col = m_sheetView.getActiveCol();
		SelectionRequest rule = m_sheetView.getSheet().getValidation(row, col);
		Rectangle rc = new Rectangle();
		SheetPainter painter = new SheetPainter(m_sheetView);
		painter.hit(0, 0, m_rc);
		// Nothing opens without a list rule that has a drop-down, when the cell is off the screen,
		// or when a list is already open.
		if (rule == null || !rule.hasDropdown() || !painter.getCellRect(row, col, rc) || getList() != null)
			return;
		// Made once and reused. Its drawing has no client, which is how notifyObjClicked tells a
		// cell's list from a control on the sheet.
		if (m_listDrawing == null)
			m_listDrawing = new ShapeContainer(null, m_sheetView.getSheet().getBook().getDrawingGroupImpl());
		ComboBoxSupport box = new ComboBoxSupport(m_listDrawing, null);
		box.m_sheet = m_sheetView.getSheet();
		box.linkedRow = row;
		box.linkedCol = col;
		String[] items = rule.getListItems();
		String text = m_sheetView.getSheet().getFormattedText(row, col);
		for (int i = 0; i < items.length; i++)
		{
			box.getModel().addItem(items[i]);
			// Model selections count from 1, with below 1 meaning none; the item matching the
			// cell's shown text is highlighted.
			if (items[i].equals(text))
				box.getModel().setSelection(i + 1, true);
		}
		showList(box, rc);
	}

	/** Opens the list of a drop-down control under the pixel rectangle rc. */
	private void showList(ComboBoxSupport box, Rectangle rc)
	{
		ComboBoxControl control = new ComboBoxControl(box, m_sheetView.getAdapter());
		control.getRC().set(rc.x, rc.y, rc.x + rc.width, rc.y + rc.height);
		control.init(null);
		m_list = (ComboBoxSupport.View)control.getView();
		m_sheetView.popupActive = true;
		m_list.m_listener.onShow(rc.x, rc.y);
	}

	/** A pick in a cell's list enters the picked item into the cell (on every selected sheet). */
	public void notifyObjClicked(GRObject obj)
	{
		ComboBoxSupport box = (ComboBoxSupport)obj.getShapeImpl();
		ComboBoxSupport.Model model = box.getModel();
		// a drop-down control on the sheet writes the number of its pick into its linked cell
		if (box.m_dg.getClient() != null)
		{
			box.setValue(model.getSelection());
			m_sheetView.invalidate();
			return;
		}
		// With no linked cell, or no item picked, nothing is entered.
		if (box.linkedRow < 0 || model.getSelection() < 1)
			return;
		m_sheetView.invalidate();
		try
		{
			getAction().setEntry(box.getSheet(), box.linkedRow, box.linkedCol, model.getItemText(model.getSelection(), false));
		}
		catch (CellException e)
		{
			showError(e);
		}
	}

	/** Ends an edit keeping the text; a refused entry is shown in a message box and the edit stays open. True when no edit is open. */
	boolean acceptEdit(boolean bMove)
	{
		if (!m_bEditing)
			return true;
		try
		{
			endEdit(true, bMove);
		}
		catch (CellException e)
		{
			showError(e);
		}
		// False when the entry was refused and the edit stays open; callers then drop the key or
		// press.
		return !m_bEditing;
	}

	void showError(CellException e)
	{
		ViewAdapter host = m_sheetView.getAdapter();
		// Only a Swing host shows the message; other hosts drop it.
		if (host instanceof SwingViewAdapter)
		{
			String text = e.getMessage() != null ? e.getMessage()
				: CellException.getMessage(e.getErrorCode(), m_sheetView.getGroup(), m_sheetView.getGroup().getUILocale());
			((SwingViewAdapter)host).messageBox(e.getTitle(), text, (short)(512 | 1));
		}
	}

	/** Moves the active cell by the step; with shift the selection grows from its anchor instead. */
	private void moveActive(int dRow, int dCol, boolean bExtend)
	{
		// an open list belongs to the cell left
		if (getList() != null)
		{
			getList().setVisible(false);
			m_sheetView.popupActive = false;
		}
		Selection sel = m_sheetView.getSelection();
		int row, col;
		if (bExtend && m_sheetView.getSheetViewInfo().isAllowSelections())
		{
			// The last area grows, its corner opposite the active cell moving. Rows 2 to 5 with
			// the active cell in row 2 and a step down give rows 2 to 6.
			RangeRef2 area = sel.getAreaConst(sel.getAreaCount() - 1);
			int ar = sel.getActiveRow(), ac = sel.getActiveCol();
			row = Math.min(Math.max((area.getRow1() == ar ? area.getRow2() : area.getRow1()) + dRow, 0), RangeRef2.MAX_ROW);
			col = Math.min(Math.max((area.getCol1() == ac ? area.getCol2() : area.getCol1()) + dCol, 0), RangeRef2.MAX_COL);
			sel.setSelection(Math.min(ar, row), Math.min(ac, col), Math.max(ar, row), Math.max(ac, col), ar, ac, ar, ac);
		}
		else
		{
			// Clamped to the sheet; a plain move collapses the selection to the new active cell.
			row = Math.min(Math.max(sel.getActiveRow() + dRow, 0), RangeRef2.MAX_ROW);
			col = Math.min(Math.max(sel.getActiveCol() + dCol, 0), RangeRef2.MAX_COL);
			sel.setActiveCell(row, col);
			sel.setSelection(row, col, row, col, row, col, row, col);
		}
		// Scrolls so the new cell is shown.
		m_sheetView.showCell(row, col);
		m_sheetView.invalidate();
	}

	/**
	 * Keys: Enter stores the edit (moving down when the window says so), Escape drops it, F2
	 * edits the active cell in place, Backspace and Delete delete and Home and End move the caret
	 * while editing, the arrows move or extend the selection (an edit started by typing is stored first).
	 */
	@Override
	public boolean keyPressed(WidgetComponent component, int keyCode)
	{
		boolean bShift = swing().isShiftDown();
		// The open list takes no focus: Escape here closes it.
		if (keyCode == KeyEvent.VK_ESCAPE && getList() != null)
		{
			getList().setVisible(false);
			m_sheetView.popupActive = false;
			return true;
		}
		// and the arrows move its highlight, Enter picks the highlighted item
		DropdownSelector.View list = getList();
		// The highlight never goes above the first item (1).
		if (list != null && (keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_DOWN))
		{
			int dir = keyCode == KeyEvent.VK_UP ? -1 : 1;
			((ComboBoxHandler)m_list.m_listener).getPopup().setSelection(Math.max(list.selection + dir, 1), dir, 1);
			return true;
		}
		// Enter picks only when an item is highlighted; otherwise it goes on to the edit or the
		// move.
		if (list != null && keyCode == KeyEvent.VK_ENTER && list.selection > 0)
		{
			Point p = list.getSelectionPosition();
			list.handleSelection(p.x, p.y);
			return true;
		}
		// Ctrl shortcuts act on the selection only while no cell is edited.
		if (!m_bEditing && swing().isControlDown() && editKey(keyCode))
			return true;
		switch (keyCode)
		{
		case KeyEvent.VK_ENTER:
			if (m_bEditing)
				acceptEdit(true);
			else if (m_sheetView.getSheetViewInfo().isEnterMovesDown())
				moveActive(bShift ? -1 : 1, 0, false);
			return true;
		case KeyEvent.VK_ESCAPE:
			cancelEdit();
			return true;
		case KeyEvent.VK_F2:
			if (!m_bEditing)
				startEditChecked(null);
			return true;
		case KeyEvent.VK_BACK_SPACE:
			if (m_bEditing)
				replaceEdit("", -1);
			// Not taken when no edit is open.
			return m_bEditing;
		case KeyEvent.VK_TAB:
			if (!acceptEdit(false))
				return true;
			moveActive(0, bShift ? -1 : 1, false);
			return true;
		case KeyEvent.VK_PAGE_UP: case KeyEvent.VK_PAGE_DOWN:
		{
			if (!acceptEdit(false))
				return true;
			if (swing().isControlDown())
			{
				// the next or previous sheet
				int next = m_sheetView.getBookViewInfo().getActiveSheetIndex() + (keyCode == KeyEvent.VK_PAGE_UP ? -1 : 1);
				if (next >= 0 && next < m_sheetView.getBook().getSheetCount())
					m_sheetView.setSheet(m_sheetView.getBook().getSheet(next));
				return true;
			}
			// A page is the number of rows shown, at least 1; the view and the active cell move by
			// it together.
			int page = Math.max(new SheetPainter(m_sheetView).getLastVisible()[0] - m_sheetView.getTopRow() + 1, 1)
				* (keyCode == KeyEvent.VK_PAGE_UP ? -1 : 1);
			m_sheetView.setTopRow(Math.min(Math.max(m_sheetView.getTopRow() + page, 0), RangeRef2.MAX_ROW));
			moveActive(page, 0, bShift);
			return true;
		}
		case KeyEvent.VK_END:
			// End without an edit is left to others.
			if (!m_bEditing)
				return false;
			// fall through
		case KeyEvent.VK_HOME:
			if (m_bEditing)
			{
				m_nCaret = keyCode == KeyEvent.VK_HOME ? 0 : m_editText.length();
				placeArea();
				return true;
			}
			// Home goes to column 0 of the row and Ctrl+Home to the first cell; shift extends only
			// without Ctrl.
			moveActive(swing().isControlDown() ? -m_sheetView.getActiveRow() : 0, -m_sheetView.getActiveCol(), bShift && !swing().isControlDown());
			return true;
		case KeyEvent.VK_DELETE:
			if (!m_bEditing)
				deleteSelection();
			else
				replaceEdit("", 1);
			return true;
		case KeyEvent.VK_SCROLL_LOCK:
			// In scroll mode the arrows scroll the view and the mouse does not select.
			m_sheetView.m_bInScrollMode = !m_sheetView.m_bInScrollMode;
			return true;
		case KeyEvent.VK_UP: case KeyEvent.VK_DOWN:
			if (keyCode == KeyEvent.VK_DOWN && swing().isAltDown() && !m_bEditing)
			{
				openList();
				return true;
			}
			// fall through
		case KeyEvent.VK_LEFT: case KeyEvent.VK_RIGHT:
			if (m_bEditing && m_bCaretMode && (keyCode == KeyEvent.VK_LEFT || keyCode == KeyEvent.VK_RIGHT))
			{
				// Read before placeArea resets it to the caret.
				int anchor = m_nSelStart;
				m_nCaret = Math.max(0, Math.min(m_editText.length(), m_nCaret + (keyCode == KeyEvent.VK_LEFT ? -1 : 1)));
				placeArea();
				try
				{
					// Without shift, the placing above has already dropped the selection.
					if (bShift)
						setTextSelection(anchor, m_nCaret);
				}
				catch (CellException e)
				{
					// the edit goes on, so it is never refused
				}
				return true;
			}
			// With arrows disabled the key is taken and ignored.
			if (!m_sheetView.getSheetViewInfo().isAllowArrows())
				return true;
			if (!acceptEdit(false))
				return true;
			if (m_sheetView.m_bInScrollMode)
			{
				// Scroll mode moves the view, not the active cell, and stops at row and column 0.
				m_sheetView.setTopRow(Math.max(m_sheetView.getTopRow() + (keyCode == KeyEvent.VK_UP ? -1 : keyCode == KeyEvent.VK_DOWN ? 1 : 0), 0));
				m_sheetView.setLeftCol(Math.max(m_sheetView.getLeftCol() + (keyCode == KeyEvent.VK_LEFT ? -1 : keyCode == KeyEvent.VK_RIGHT ? 1 : 0), 0));
				m_sheetView.invalidate();
				return true;
			}
			moveActive(keyCode == KeyEvent.VK_UP ? -1 : keyCode == KeyEvent.VK_DOWN ? 1 : 0,
				keyCode == KeyEvent.VK_LEFT ? -1 : keyCode == KeyEvent.VK_RIGHT ? 1 : 0, bShift);
			return true;
		}
		return false;
	}

	/** Delete removes the selected shapes, else clears the contents of the selected cells. */
	private void deleteSelection()
	{
		Selection sel = m_sheetView.getSelection();
		ShapeSelection shapes = sel.getDrawingSelection();
		// Copied first, as clearing the selection empties it.
		app.props.ShapeBase[] gone = new app.props.ShapeBase[shapes.getSelectionCount()];
		for (int i = 0; i < gone.length; i++)
			gone[i] = shapes.getSelection(i);
		try
		{
			// A protected sheet keeps its shapes.
			if (gone.length > 0 && m_sheetView.getSheet().isProtected())
				throw new CellException((short)1);
			// An undo edit is begun only when shapes go.
			UndoableEditBase edit = gone.length > 0 ? m_action.beginEdit(null) : null;
			shapes.clearSelection();
			for (app.props.ShapeBase shape : gone)
				m_sheetView.getSheet().getDrawingImpl().deleteShape(shape);
			fireUndoableEdit(edit);
			// Cells are cleared only when no shapes were selected.
			for (int i = 0; i < sel.getAreaCount() && gone.length == 0; i++)
			{
				RangeRef2 a = sel.getAreaConst(i);
				m_action.clearRange(a.getRow1(), a.getCol1(), a.getRow2(), a.getCol2(), false, (short)6, (short)2, true);
			}
		}
		catch (CellException e)
		{
			showError(e);
		}
		m_sheetView.invalidate();
	}

	// Ctrl+C, X and V copy, cut and paste the selection; Ctrl+Z and Y undo and redo
	private boolean editKey(int keyCode)
	{
		Workbook2 model = m_sheetView.getBookModel();
		try
		{
			switch (keyCode)
			{
			case KeyEvent.VK_C:
				model.editCopy();
				return true;
			case KeyEvent.VK_X:
				model.editCut();
				return true;
			case KeyEvent.VK_V:
				model.editPaste();
				return true;
			case KeyEvent.VK_Z:
				if (m_undo.canUndo())
					m_undo.undo();
				return true;
			case KeyEvent.VK_Y:
				if (m_undo.canRedo())
					m_undo.redo();
				return true;
			default:
				return false;
			}
		}
		catch (CellException | RuntimeException e)
		{
			// A failed command beeps, and the key counts as taken.
			Toolkit.getDefaultToolkit().beep();
			return true;
		}
	}

	/** A typed character starts an edit in place of the cell's entry, or goes on with it. */
	@Override
	public boolean keyTyped(WidgetComponent component, char keyChar)
	{
		// Control characters, 127 and Ctrl combinations are not typed text.
		if (keyChar < ' ' || keyChar == 127 || swing().isControlDown())
			return false;
		// With n 0 and no selection nothing is removed, and the character goes in at the caret.
		if (m_bEditing)
			replaceEdit(String.valueOf(keyChar), 0);
		else
			startEditChecked(String.valueOf(keyChar));
		return true;
	}

	/** Puts text in place of the selected characters, else of those from the caret to n past it (before it when n < 0), with the caret after it. */
	private void replaceEdit(String text, int n)
	{
		// With no selection, n picks the characters. On "abcd" with the caret at 2, n -1 removes
		// 'b' (caret 1) and n 1 removes 'c' (caret 2).
		int from = Math.min(m_nSelStart, m_nCaret), to = Math.max(m_nSelStart, m_nCaret);
		if (from == to)
		{
			// Clamped to the text, so Backspace at 0 and Delete at the end change nothing.
			from = Math.max(0, Math.min(m_nCaret, m_nCaret + n));
			to = Math.min(m_editText.length(), Math.max(m_nCaret, m_nCaret + n));
		}
		setEditText(m_editText.substring(0, from) + text + m_editText.substring(to));
		// Set after setEditText, which may move the caret itself; placeArea then drops the
		// selection.
		m_nCaret = from + text.length();
		placeArea();
	}

	/** Starts an edit, or says in a message box why a locked cell of a protected sheet cannot be changed. */
	void startEditChecked(String text)
	{
		Sheet sheet = m_sheetView.getSheet();
		// Typed text replaces the entry; with none (F2) the entry is kept.
		if (sheet.isProtected() && sheet.isCellLocked(m_sheetView.getActiveRow(), m_sheetView.getActiveCol()))
			showError(new CellException((short)1));
		else
			startEdit(false, text != null, false, 0, text);
	}

	/** The wheel scrolls rows by clicks times rows; with shift it scrolls columns. */
	@Override
	public void scrollWheel(int clicks, int rows, int cols)
	{
		// Rows scroll three per click and row, so one click of one row moves 3 rows; columns
		// scroll without that factor.
		if (swing().isShiftDown())
			m_sheetView.setLeftCol(Math.min(Math.max(m_sheetView.getLeftCol() + clicks * cols, 0), RangeRef2.MAX_COL));
		else
			m_sheetView.setTopRow(Math.min(Math.max(m_sheetView.getTopRow() + clicks * rows * 3, 0), RangeRef2.MAX_ROW));
		m_sheetView.invalidate();
	}

	/** Whether commands record undoable edits: not when the history may hold none. */
	public boolean wantsUndoableEdit()
	{
		// A limit of 0 means no history is kept.
		return m_undo.getLimit() != 0;
	}

	/** Adds an edit (made before the command, null when none was wanted) to the undo history. */
	public void fireUndoableEdit(UndoableEditBase edit)
	{
		if (edit != null)
			m_undo.addEdit(edit);
	}

	public UndoAdapter getUndoAdapter()
	{
		return m_undo;
	}
}
