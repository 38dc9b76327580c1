package R;

/**
 * An object that holds a formula: a cell, a defined name, a conditional format rule or a chart
 * series.
 */
public interface FormulaContainer {
	/**
	 * The formula this object holds, whichever of the kinds above it is.
	 */
	Formula getFormula();
}
