package R;

import app.graphics.CellFont;
import app.graphics.ColorPalette;
import app.props.ClientAnchor;
import app.props.FormControl;
import app.props.ObjectStore;
import app.props.ShapeContainer;
import text.collation.CopyContext;
import text.collation.Registrant;
import text.collation.TextBuffer;
import app.widget.WidgetComponent;
import ui.ViewBase;
import control.EditHandler;

import java.util.ArrayList;
import java.util.function.Consumer;

import com.mirafen.CellException;

/**
 * A drop-down list form control, linked to a cell by row and column (-1 when not linked).
 */
public class ComboBoxSupport extends FormControl
{
	/**
	 * The view of a drop-down list on the sheet: the control shape it belongs to, its items' font,
	 * whether its list is down, and the listener that opens and closes the list.
	 */
	public static class View extends ViewBase
	{
		public final ComboBoxControl m_fcv;
		public final ComboBoxSupport m_comboBox;
		public boolean m_bDown;
		public PopupListener m_listener;
		public CellFont itemFont;

		public View(ComboBoxControl fcv)
		{
			super(((ComboBoxSupport) fcv.getShape()).getModel(), fcv.getAdapter());
			m_fcv = fcv;
			m_comboBox = (ComboBoxSupport) fcv.getShape();
			itemFont = CellFont.getLocalSansSerif(m_group, 160, false, false);
			m_listener = new ComboBoxHandler(this);
		}

		public Model getComboBoxModel()
		{
			return (Model) getModel();
		}

		/** The painter of the sheet view the control is on (for its zoom and dpi). */
		public SheetPainter getPainter()
		{
			return m_fcv.m_ssView.getPainter(0, 0);
		}

		@Override
		public ColorPalette getPalette()
		{
			return m_fcv.getAdapter().getPalette();
		}

		/** The whole control opens the list, not only its button. */
		public boolean hit(int x, int y)
		{
			// Always true, so any press on the control reaches the listener.
			return true;
		}

		/** The list closed without a pick: the button comes up again. */
		public void onCancel()
		{
			m_bDown = false;
			if (m_listener != null)
				m_listener.onCancel();
			invalidate();
		}
	}

	/** Opens the list when the control is pressed. */
	public static class Controller extends ui.Controller
	{
		public Controller(View view)
		{
			super(view);
		}

		@Override
		public boolean mouseDown(WidgetComponent component, int x, int y)
		{
			View view = (View) m_view;
			// With no listener, the press is still taken but nothing opens.
			if (view.m_listener != null)
				view.m_listener.onShow(x, y);
			return true;
		}
	}

	/**
	 * The items of a drop-down list and its selection; rows count from 1, and selection 0 means
	 * none. A list box item may stand in for the get and set calls; the super... calls are the
	 * list's own answers.
	 */
	public static class Model
	{
		/**
		 * Items are held from 0 here while callers count rows from 1, hence the index - 1 below.
		 */
		private final ArrayList<String> m_items = new ArrayList<>();
		private int m_selection;
		private int m_maxLines = 8;
		private int m_minWidth;
		private short m_type;
		private boolean m_bUseSpecialColor;
		private EditHandler m_handler;

		public Model(short type)
		{
			m_type = type;
		}

		public short getType()
		{
			return m_type;
		}

		public void setType(int type)
		{
			m_type = (short) type;
		}

		public void setUseSpecialColor(boolean use)
		{
			m_bUseSpecialColor = use;
		}

		public void setMaxLines(int lines)
		{
			m_maxLines = lines;
		}

		public void setMinWidth(int width)
		{
			m_minWidth = width;
		}

		/** How the list takes picks; made on first use. */
		public EditHandler getHandler()
		{
			if (m_handler == null)
				m_handler = new EditHandler(this);
			return m_handler;
		}

		public void setHandler(EditHandler handler)
		{
			m_handler = handler;
		}

		public void addItem(String item)
		{
			m_items.add(item);
		}

		public int getNumItems()
		{
			// While the items come from cells, they are read again before every count.
			if (m_item == null)
				return superGetNumItems();
			m_item.recalc();
			return m_item.getNumItems();
		}

		public int superGetNumItems()
		{
			return m_items.size();
		}

		/** The text of row index; with bPadding a space on each side, as the list shows it. */
		public String getItemText(int index, boolean bPadding)
		{
			return (m_item != null ? m_item.getItemText(index, bPadding) : superGetItemText(index, bPadding)).toString();
		}

		public TextBuffer superGetItemText(int index, boolean bPadding)
		{
			// A row outside 1..size gives empty text rather than an exception.
			String text = index >= 1 && index <= m_items.size() ? m_items.get(index - 1) : "";
			// For example, "Apple" with padding becomes " Apple ".
			return new TextBuffer(bPadding ? " " + text + " " : text);
		}

		public int getSelection()
		{
			return superGetSelection();
		}

		public int superGetSelection()
		{
			return m_selection;
		}

		public void setSelection(int index, boolean bSelected)
		{
			superSetSelection(index, bSelected);
		}

		/** Selects row index, or clears the selection when it is that row and not bSelected. */
		public void superSetSelection(int index, boolean bSelected)
		{
			// Deselecting a row that is not the selected one leaves the selection as it is.
			if (bSelected)
				m_selection = index;
			else if (m_selection == index)
				m_selection = 0;
		}

		/** Selects one item of a list that keeps several selected (a list box). */
		public void selectItem(int index, boolean bSelected)
		{
			superSetSelection(index, bSelected);
		}

		/** Removes row index (from 1); a selection after it moves up with its item. */
		public void removeItem(int index)
		{
			// Example: with selection 5, removing row 3 makes the selection 4. Removing row 5
			// makes it 0.
			m_items.remove(index - 1);
			if (m_selection == index)
				m_selection = 0;
			else if (m_selection > index)
				m_selection--;
		}

		public int getMaxLines()
		{
			return superGetMaxLines();
		}

		public int superGetMaxLines()
		{
			return m_maxLines;
		}

		public int getMinWidth()
		{
			return superGetMinWidth();
		}

		public int superGetMinWidth()
		{
			return m_minWidth;
		}

		/** The cells the items come from (a formula of one reference) and the sheet it is on, or null. */
		Formula m_range;
		private Sheet m_rangeSheet;
		/** Stands in for the item calls while the items come from cells. */
		private ListBoxItem m_item;

		public void setRange(Formula range, Sheet sheet)
		{
			m_range = range;
			// A sheet named in the formula wins over the sheet passed in.
			m_rangeSheet = range != null && range.get3dSheet() != null ? range.get3dSheet() : sheet;
			m_item = range != null ? new ListBoxItem(this) : null;
		}

		/** Takes the items, selection and input range of src; a range that names no sheet is on sheet. */
		void copyFrom(Model src, Sheet sheet)
		{
			m_items.clear();
			m_items.addAll(src.m_items);
			m_selection = src.m_selection;
			m_maxLines = src.m_maxLines;
			m_minWidth = src.m_minWidth;
			m_type = src.m_type;
			m_bUseSpecialColor = src.m_bUseSpecialColor;
			// The range is cloned, so the two models never share one formula object.
			setRange(src.m_range == null ? null : src.m_range.clone(null), sheet);
		}

		/** Reads the items again from the cells they come from, row by row. */
		public void superRecalc()
		{
			Area a = new Area();
			// Without a readable range, the current items are left untouched.
			if (m_range == null || m_rangeSheet == null || !m_range.getRange(a))
				return;
			m_items.clear();
			// Row by row, left to right within a row: a 2x2 area A1:B2 gives A1, B1, A2, B2.
			for (int r = a.getRow1(); r <= a.getRow2(); r++)
				for (int c = a.getCol1(); c <= a.getCol2(); c++)
					m_items.add(m_rangeSheet.getFormattedText(r, c));
		}
	}

	/**
	 * -1 in either linked field means not linked.
	 */
	public int linkedRow = -1;
	private Model m_model;
	/** How many items a list box is scrolled past its top. */
	int m_nTop;
	public int linkedCol = -1;
	/** The control kind, as the file's object type gives it (18 list, 20 drop-down, ...). */
	public short m_eControl = 20;

	protected ComboBoxSupport(ComboBoxSupport src, CopyContext context)
	{
		super(src, context);
	}

	@Override
	protected void copyFrom(Registrant source, CopyContext context)
	{
		super.copyFrom(source, context);
		ComboBoxSupport src = (ComboBoxSupport) source;
		m_eControl = src.m_eControl;
		m_bUsedByFilter = src.m_bUsedByFilter;
		// The old link is dropped first. The source's link is then made again on this control's
		// own sheet, and only when both its row and column are set.
		clear();
		m_cellLink = src.m_cellLink;
		// A range naming no sheet lands on this control's sheet.
		getModel().copyFrom(src.getModel(), getSheet());
		if (src.linkedRow >= 0 && src.linkedCol >= 0)
			link(src.linkedRow, src.linkedCol);
	}

	public ComboBoxSupport(ShapeContainer container, ClientAnchor anchor)
	{
		super(container, anchor);
	}

	public ComboBoxSupport(Sheet sheet, ClientAnchor anchor)
	{
		super(sheet.getDrawingImpl(), anchor);
		m_sheet = sheet;
	}

	/** A control on sheet at the anchor; bCopy: made for a copy of the sheet. */
	public ComboBoxSupport(Sheet sheet, ClientAnchor anchor, boolean bCopy)
	{
		this(sheet, anchor);
	}

	// whether the control is a pivot table's page field list
	private boolean m_bUsedByFilter;

	public void setUsedByFilter(boolean b)
	{
		m_bUsedByFilter = b;
	}

	public boolean isUsedByFilter()
	{
		return m_bUsedByFilter;
	}

	public boolean isDeleted()
	{
		return deleted;
	}

	/** Takes the control out of its drawing without asking the sheet's protection. */
	public void deleteNoCheck() throws CellException
	{
		m_dg.deleteShape(this);
	}

	/** The control that takes the place of a shape read from the sheet's drawing. */
	public ComboBoxSupport(Sheet sheet, ObjectStore.Stub stub)
	{
		super(stub);
		m_sheet = sheet;
		m_model = new ControlModel(this);
	}

	/** The items and selection; a combo box (type 0) until one is set. */
	public Model getModel()
	{
		// Made on first use.
		if (m_model == null)
			m_model = new ControlModel(this);
		return m_model;
	}

	/** The sheet of a cell's validation list, which is made in a drawing of no sheet. */
	Sheet m_sheet;

	public Sheet getSheet()
	{
		// Without its own sheet, the control takes the sheet of its drawing's client.
		return m_sheet != null ? m_sheet : Sheet.fromDrawingClient(m_dg.getClient());
	}

	/** The linked cell as its reference text. */
	private String m_cellLink;

	/** A list linked to a cell writes the number of the picked item (from 1) there. */
	private void writeCell()
	{
		// a cell's validation list (a drawing of no sheet) enters its pick through notifyObjClicked
		Sheet sheet = getSheet();
		// Nothing is written unless both the row and column are linked and the drawing has a
		// client.
		if (linkedRow >= 0 && linkedCol >= 0 && sheet != null && m_dg.getClient() != null)
			sheet.setNumber(linkedRow, linkedCol, getModel().getSelection());
	}

	public int getValue()
	{
		return getModel().getSelection();
	}

	public void setValue(int value)
	{
		Model model = getModel();
		// A value outside 1..count clears the current selection. For example, with 3 items,
		// setValue(4) leaves selection 0, and 0 is then written to the cell.
		if (value >= 1 && value <= model.getNumItems())
			model.setSelection(value, true);
		else
			model.setSelection(model.getSelection(), false);
		writeCell();
		invalidate();
	}

	public void setValidationItems(String items, int count)
	{
		// the items come one a line (a tab, a NUL or a line break ends each)
		Model model = getModel();
		// The list is emptied from its first row until no items are left.
		while (model.getNumItems() > 0)
			model.removeItem(1);
		// The limit -1 keeps trailing empty items: "a\tb\t" gives "a", "b", "". Count then caps
		// how many are taken, and null items give none.
		String[] parts = items == null ? new String[0] : items.split("[\\t\\n\\x00]", -1);
		for (int i = 0; i < Math.min(count, parts.length); i++)
			model.addItem(parts[i]);
		invalidate();
	}

	public void addItem(String item)
	{
		getModel().addItem(item);
		invalidate();
	}

	public void deleteItem(int index)
	{
		// Here indexes count from 0, while the model counts from 1: index 0 is row 1.
		if (index < 0 || index >= getNumItems())
			return;
		getModel().removeItem(index + 1);
		invalidate();
	}

	public String getItem(int index)
	{
		// An index out of range gives null.
		return index < 0 || index >= getNumItems() ? null : getModel().getItemText(index + 1, false);
	}

	public int getNumItems()
	{
		return getModel().getNumItems();
	}

	public void clear()
	{
		linkedRow = linkedCol = -1;
		m_cellLink = null;
		// Dropping m_link makes the old anchor's later notices fail the a == m_link test.
		m_link = null;
	}

	public void setCellLink(String ref)
	{
		m_cellLink = ref;
	}

	public void setCell(int row, int col)
	{
		link(row, col);
		// The new cell gets the current selection at once.
		writeCell();
	}

	/** The linked cell, listed on the sheet so that it follows the cell as range edits move it. */
	private RangeAnchor m_link;

	/** Links the control to the cell, which it follows; a deleted one unlinks it. */
	void link(int row, int col)
	{
		linkedRow = row;
		linkedCol = col;
		m_link = RangeAnchor.on(getSheet(), new Area(row, col, row, col), RangeAnchor.eCellLink, new Consumer<RangeAnchor>()
		{
			public void accept(RangeAnchor a)
			{
				// Notices from an anchor that a later link or a clear has replaced are ignored.
				if (a == m_link)
				{
					// When the cell is deleted from the sheet, the control becomes unlinked (-1).
					linkedRow = a.isOnSheet() ? a.getRow1() : -1;
					linkedCol = a.isOnSheet() ? a.getCol1() : -1;
				}
			}
		});
	}
}
