package text.collation;

import com.mirafen.CellException;

/**
 * A shareable entry of a book's table, such as a defined name: besides the sharing test it can be
 * ordered against another entry, and it raises the book's errors by their code.
 */
public abstract class SharedEntry extends Shareable {
	/** The order of this entry against registrant under options: negative, 0 or positive. */
	public abstract int compare(Registrant registrant, CompareOptions options);

	/**
	 * Never returns normally: it always throws a CellException carrying code.
	 */
	protected void throwSXException(short code) throws CellException {
		throw new CellException(code);
	}
}
