package app.swing;

import app.chart.label.ChartViewListener;

import editing.TextComponentBridge;

import incell.InCellTextArea;
import incell.StyledInCellArea;

import R.DropdownSelector;
import R.ComboBoxSupport;
import R.EditBarField;
import R.InCellEditor;
import R.ViewFactory;

import ui.Controller;
import ui.Style;
import ui.ViewBase;

/**
 * The Swing adapter of a panel that shows one view (a sheet or a chart).
 */
public class SwingPeer extends SwingViewAdapter implements ViewFactory
{
	public static final long serialVersionUID = 1L;

	/**
	 * The view's palette colors are set up as soon as the view is attached.
	 */
	@Override
	public void init(ViewBase view, Controller ctl)
	{
		// initColors runs after super.init, once the view and the controller are set.
		super.init(view, ctl);
		initColors();
	}

	/** The edit bar as a styled text pane on a white (palette 1) ground. */
	@Override
	public TextComponentBridge createEditBarTextArea(EditBarField editBarField)
	{
		// The last argument is the palette index of the ground; 1 is white.
		return new StyledCellEditor(this, null, 1);
	}

	@Override
	public ChartViewListener getChartViewListener()
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	/** The in-cell area: a styled text pane on a white (palette 1) ground, aligned as the cell. */
	@Override
	public InCellTextArea createInCellTextArea(InCellEditor editor, Style style, int alignment, boolean isFormula)
	{
		// As with the edit bar, the ground is palette index 1. The cell's alignment is set on the
		// area.
		StyledInCellArea area = new StyledInCellArea(this, style, 1);
		area.setHorzAlign(alignment);
		return area;
	}

	@Override
	public DropdownSelector createComboBoxPopup(ComboBoxSupport.View view)
	{
		// Only the m_ssPopup of a new ComboPopup is handed out.
		return new ComboPopup(view).m_ssPopup;
	}
}
