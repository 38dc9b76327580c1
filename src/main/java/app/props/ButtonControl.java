package app.props;

import text.collation.CopyContext;
import text.collation.Entity;
import text.collation.Registrant;

import drawing.CheckBoxShape;

import R.Area;
import R.RangeAnchor;
import R.Sheet;

import java.util.function.Consumer;

/**
 * A push button, check box or option button (m_nKind is the GRObject type 6, 10 or 13). A check
 * box or option button linked to a cell writes its state there: TRUE/FALSE as a value, or as text.
 */
public class ButtonControl extends FormControl implements CheckBoxShape
{
	public short m_nKind;
	private String m_label = "";
	private boolean m_bChecked;
	private String m_cellLink;
	private short m_cellType;
	/**
	 * -1 until a cell is linked; writeCell skips negative positions.
	 */
	private int m_row = -1;
	private int m_col = -1;
	/** The linked cell, listed on the sheet so that it follows the cell as range edits move it. */
	private RangeAnchor m_link;

	protected ButtonControl(ButtonControl src, CopyContext context)
	{
		super(src, context);
	}

	public ButtonControl(ShapeContainer container, ClientAnchor anchor, short kind)
	{
		super(container, anchor);
		m_nKind = kind;
	}

	/** The control that takes the place of a shape read from the sheet's drawing. */
	public ButtonControl(ObjectStore.Stub stub, short kind)
	{
		super(stub);
		m_nKind = kind;
	}

	@Override
	protected Entity createCopy(CopyContext context)
	{
		return new ButtonControl(this, context);
	}

	@Override
	protected void copyFrom(Registrant source, CopyContext context)
	{
		super.copyFrom(source, context);
		ButtonControl src = (ButtonControl) source;
		m_nKind = src.m_nKind;
		m_label = src.m_label;
		m_bChecked = src.m_bChecked;
		m_cellLink = src.m_cellLink;
		m_cellType = src.m_cellType;
		m_row = src.m_row;
		m_col = src.m_col;
		// Drops the source's anchor; setCell below lists a new one, so each control follows its
		// cell on its own.
		m_link = null;
		if (m_row >= 0 && m_col >= 0)
			setCell(m_cellType, m_row, m_col);
	}

	public void clear()
	{
		m_cellLink = null;
		// The checked state and the label stay; the -1 positions stop writeCell.
		m_row = m_col = -1;
		m_cellType = 0;
		m_link = null;
	}

	public void setCellLink(String ref)
	{
		m_cellLink = ref;
	}

	public void setCell(short cellType, int row, int col)
	{
		m_cellType = cellType;
		m_row = row;
		m_col = col;
		m_link = RangeAnchor.on(Sheet.fromDrawingClient(m_dg.getClient()), new Area(row, col, row, col), RangeAnchor.eCellLink, new Consumer<RangeAnchor>()
		{
			public void accept(RangeAnchor a)
			{
				// Only the current anchor updates the position; a replaced anchor's callback does
				// nothing.
				if (a == m_link)
				{
					// An anchor no longer on the sheet sets both positions to -1, which stops
					// writeCell.
					m_row = a.isOnSheet() ? a.getRow1() : -1;
					m_col = a.isOnSheet() ? a.getCol1() : -1;
				}
			}
		});
		// Writes the current state to the new cell at once.
		writeCell();
	}

	public void setCheckBoxLabel(String label)
	{
		// A null label becomes the empty label.
		m_label = label == null ? "" : label;
		invalidate();
	}

	public int getCellRow()
	{
		return m_row;
	}

	public int getCellCol()
	{
		return m_col;
	}

	public short getCellType()
	{
		return m_cellType;
	}

	public String getLabel()
	{
		return m_label;
	}

	public boolean isChecked()
	{
		return m_bChecked;
	}

	/**
	 * A push button has no state, so only check boxes and option buttons take it. One option
	 * button of a group (the shapes of its shape group, or of its drawing) is on at a time.
	 */
	public void setCheckedValue(boolean checked)
	{
		if (m_nKind == 6)
			return;
		GroupShape group = getParentGroupShape();
		// Turns off the other checked option buttons in the group first; the recursive call only
		// turns a button off, so it never loops further.
		for (int i = 0; checked && m_nKind == 13 && i < (group != null ? group.getShapeCount() : m_dg.getShapeCount()); i++)
		{
			ShapeBase s = group != null ? group.getShapeImpl(i) : m_dg.getShapeImpl(i);
			if (s != this && s instanceof ButtonControl && ((ButtonControl) s).m_nKind == 13 && ((ButtonControl) s).m_bChecked)
				((ButtonControl) s).setCheckedValue(false);
		}
		m_bChecked = checked;
		writeCell();
		invalidate();
	}

	/** A click: a check box turns over, an option button turns on. */
	public void click()
	{
		// An option button never turns off by a click; only another button in its group turns it
		// off.
		setCheckedValue(m_nKind == 10 ? !m_bChecked : true);
	}

	private void writeCell()
	{
		Sheet sheet = Sheet.fromDrawingClient(m_dg.getClient());
		// Writes nothing with no sheet, no linked cell, or for a push button.
		if (sheet == null || m_row < 0 || m_col < 0 || m_nKind == 6)
			return;
		// Cell type 2 writes TRUE/FALSE as text and 1 as a logical; any other type writes nothing.
		if (m_cellType == 2)
			sheet.setText(m_row, m_col, m_bChecked ? "TRUE" : "FALSE");
		else if (m_cellType == 1)
			sheet.setLogical(m_row, m_col, m_bChecked);
	}
}
