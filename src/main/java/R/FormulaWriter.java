package R;

/**
 * The calc engine's writer of the formulas of a book into a file. Comes with the files issue.
 */
public class FormulaWriter {
	public void prepareAllTablesForWrite() {
		throw new UnsupportedOperationException("not joined yet");
	}
}
