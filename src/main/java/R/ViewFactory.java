package R;

import app.chart.label.ChartViewListener;
import app.props.PropertyProvider;

import editing.TextComponentBridge;

import incell.InCellTextArea;

import ui.Style;

/**
 * Interface for creating objects for the view.
 * 
 */
public interface ViewFactory extends PropertyProvider {
	/**
	 * Create the text field for the edit bar.
	 * 
	 * @param editBarField The parent edit bar.
	 * @return Return the text component.
	 */
	TextComponentBridge createEditBarTextArea(EditBarField editBarField);
	
	/**
	 * Return the chart view listener.
	 */
  ChartViewListener getChartViewListener();
  
	/** 
	 * Return a class that handles the in-cell editing.
	 * @param editor The editor.
	 * @param style The cell style.
	 * @param alignment The text alignment.
	 * @param isFormula The formula flag.
	 * @return An in-cell editor.
	 */
	InCellTextArea createInCellTextArea(InCellEditor editor, Style style,
			int alignment, boolean isFormula);
	
	/**
	 * Creates the popup used by a combo box, given its view.
	 */
	DropdownSelector createComboBoxPopup(ComboBoxSupport.View view);

}
