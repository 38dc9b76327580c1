package R;

/**
 * An entry of a row's cell storage. A cell's value is moved into an entry with setEntry.
 */
public abstract class EntryMover {
	/** The format of the entry, null for the default. */
	public FormatImpl m_format;

	/** Takes over the value, formula, text runs and flags of cell. */
	public abstract void setEntry(Cell cell);

	/** Whether the entry holds a formula (then it is a FormulaContainer). */
	public boolean isFormula() {
		return false;
	}
}
