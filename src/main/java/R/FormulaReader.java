package R;

/**
 * The calc engine's reader of the formulas in a file, bound to the book being read. Comes with the
 * files issue.
 */
public class FormulaReader {
	public void finishGlobals() throws core.ReadException {
		throw new UnsupportedOperationException("not joined yet");
	}
}
