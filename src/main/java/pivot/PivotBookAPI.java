package pivot;

import text.collation.ChangeListener;

/**
 * The public side of a book's pivot tables: listeners of errors, decisions and changes.
 */
public interface PivotBookAPI
{
	/**
	 * Listeners can only be added through this interface; there is no removal here.
	 */
	void addErrorListener(ErrorListener listener);

	void addDecisionListener(DecisionListener listener);

	void addChangeListener(ChangeListener listener);
}
