package R;

/**
 * The state of a form or ActiveX control as the file's OBJ record gives it: the cells it is linked
 * to, its list, its check state, and the values of a scroll bar or spinner.
 */
public class ControlModel extends ComboBoxSupport.Model
{
	private final ComboBoxSupport m_control;
	private String m_progId;
	private int m_streamStart;
	private Formula m_linkedCell;
	private byte m_checkState;
	private boolean m_bUse3dShading;
	private short m_dropDownLines;
	/**
	 * The scroll bar and spinner values are public and written directly; nothing in this class
	 * reads them.
	 */
	public short m_scrollbarValue;
	public short m_scrollbarMinValue;
	public short m_scrollbarMaxValue;
	public short m_scrollbarIncrement;
	public short m_scrollbarPage;
	public short m_scrollbarHorizontal;
	public short m_scrollbarWidth;

	public ControlModel(ComboBoxSupport control)
	{
		super((short) 0);
		m_control = control;
	}

	/** The class name of an ActiveX control ("Forms.CommandButton.1"). */
	public void setProgId(String progId)
	{
		m_progId = progId;
	}

	/** Where the control's data starts in the book's control stream. */
	public void setStreamStart(int start)
	{
		m_streamStart = start;
	}

	/** The cell that holds the control's value; with recalc the list is read again at once. */
	public void setLinkedCell(Formula cell, boolean recalc)
	{
		m_linkedCell = cell;
		Area a = new Area();
		// The control links only when the formula resolves to a range, and then only to its
		// top-left cell. The formula itself is stored either way.
		if (cell.getRange(a))
		{
			m_control.link(a.getRow1(), a.getCol1());
		}
		// The recalc runs after linking, so the list is read with the new link in place.
		if (recalc)
			superRecalc();
	}

	/** The cells the list's items come from; with recalc they are read again at once. */
	public void setListFillRange(Formula range, boolean recalc)
	{
		// The list range is resolved against the control's own sheet.
		setRange(range, m_control.getSheet());
		if (recalc)
			superRecalc();
	}

	/** 0 unchecked, 1 checked, 2 mixed. */
	public void setCheckState(byte state)
	{
		m_checkState = state;
	}

	public void setUse3dShading(boolean use)
	{
		m_bUse3dShading = use;
	}

	/** How many lines the drop-down of a combo box shows. */
	public void setDropDownLines(short lines)
	{
		m_dropDownLines = lines;
	}
}
